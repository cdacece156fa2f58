/*
 * Holds a tree of plain public-field objects with no methods or logic of their own, describing the
 * choices a profile can take and the data returned alongside them. A ProfileOptionsResponse
 * carries a list of ProfileOptionsResultObject entries. Each entry's output bundles inbox and
 * archive MessageCount totals, a list of CoverCategories of StockPhoto entries, and a
 * ProfileOptions root. That root splits into five groups (appearance, general, interests,
 * lifestyle, lookingFor), each holding one leaf class per topic whose String fields stand for the
 * individual choices. No state is shared between instances and no call order applies; a reader
 * walks the tree field by field and must expect null at any level that was never assigned.
 */
package com.ralnoria.dataobjects;

import java.util.ArrayList;

/**
 * Serves only as a namespace: every nested class is static, so each can be created without an
 * outer instance, for example new ProfileOptionsJsonModels.MessageCount().
 */
public class ProfileOptionsJsonModels
{
    /**
     * Piercings choices: the four named fields start as null and only askMe has a starting value.
     */
    public static class PiercingsAppearanceOptions
    {
        public String      aFew;
        public String      lots;
        public String      noPiercings;
        public String      oneOrTwo;
        /**
         * The field initializer runs whenever an instance is built through its constructor, so
         * askMe reads "Ask me" until something overwrites it while the other fields stay null; the
         * same pattern repeats in each leaf class that declares askMe.
         */
        public String      askMe = "Ask me";
    }

    /**
     * Matches the piercings set field for field, with noTattoos in place of noPiercings; the two
     * classes share no supertype, so code that handles both has to name each class.
     */
    public static class TattoosAppearanceOptions
    {
        public String      aFew;
        public String      lots;
        public String      noTattoos;
        public String      oneOrTwo;
        public String      askMe = "Ask me";
    }

    /**
     * Hair colour choices, with shaved held as a value beside the six colours and askMe preset as
     * in the other appearance sets.
     */
    public static class HairColorAppearanceOptions
    {
        public String      black;
        public String      blonde;
        public String      brown;
        public String      grey;
        public String      red;
        public String      shaved;
        public String      white;
             public String      askMe = "Ask me";
    }

    /**
     * Eye colour choices: six named colours plus the preset askMe.
     */
    public static class EyeColorAppearanceOptions
    {
        public String      black;
        public String      blue;
        public String      brown;
        public String      green;
        public String      grey;
        public String      hazel;

        public String      askMe = "Ask me";
    }

    /**
     * Body type choices: seven named values plus the preset askMe.
     */
    public static class BodyAppearanceOptions
    {
        public String      athletic;
        public String      average;
        public String      bodyBuilder;
        public String      extraLarge;
        public String      large;
        public String      muscular;
        public String      slim;
        public String      askMe = "Ask me";
    }

    /**
     * This class, ActivitiesLookingForOptions, the three interests sets, GenderGeneralOptions,
     * SexualityGeneralOptions and CharacteristicsGeneralOptions declare no askMe field, so a fresh
     * instance of any of them has every field null.
     */
    public static class GenderLookingForOptions
    {
        public String      men;
        public String      women;
    }

    /**
     * Activities a member looks for: eight String fields, none preset.
     */
    public static class ActivitiesLookingForOptions
    {
        public String      chat;
        public String      friendship;
        public String      groupAction;
        public String      oneOnOneAction;
        public String      otherActivities;
        public String      relationship;
        public String      travelPartner;
        public String      workoutPartner;
    }

    /**
     * Sports interests: forty-one fields, none preset; adding a sport means adding a field here,
     * as no other list of sports appears in this file.
     */
    public static class SportsInterestsOptions
    {
        public String      aerobics;
        public String      americanFootball;
        public String      baseball;
        public String      basketBall;
        public String      bodybuilding;
        public String      bowling;
        public String      cycling;
        public String      extremeSports;
        public String      footballSoccer;
        public String      golf;
        public String      gym;
        public String      hiking;
        public String      hockey;
        public String      horseRiding;
        public String      iceSkating;
        public String      inlineSkating;
        public String      jogging;
        public String      martialArts;
        public String      netBall;
        public String      pilates;
        public String      racquetballSquash;
        public String      rockClimbing;
        public String      rugby;
        public String      running;
        public String      sailing;
        public String      scubaDiving;
        public String      skateboarding;
        public String      skiing;
        public String      snookerPool;
        public String      snowboarding;
        public String      surfing;
        public String      swimming;
        public String      tennis;
        public String      triathlon;
        public String      volleyball;
        public String      walking;
        public String      waterSports;
        public String      weightTraining;
        public String      windsurfing;
        public String      wrestling;
        public String      yoga;
    }

    /**
     * Music interests: twenty-nine fields, none preset.
     */
    public static class MusicInterestsOptions
    {
        public String      african;
        public String      ambient;
        public String      ballroom;
        public String      blues;
        public String      classical;
        public String      country;
        public String      dance;
        public String      disco;
        public String      drumAndBase;
        public String      electronic;
        public String      folk;
        public String      garage;
        public String      gospel;
        public String      grunge;
        public String      hipHop;
        public String      house;
        public String      indie;
        public String      jazz;
        public String      metal;
        public String      pop;
        public String      rAndB;
        public String      rap;
        public String      reggae;
        public String      religious;
        public String      rock;
        public String      ska;
        public String      soul;
        public String      techno;
        public String      trance;
    }

    /**
     * Leisure interests: thirty-four fields. hiking and walking also appear in
     * SportsInterestsOptions, but the classes are separate, so a value set on one is not seen
     * through the other.
     */
    public static class LeisureInterestsOptions
    {
        public String      antiques;
        public String      artsCrafts;
        public String      boardGames;
        public String      camping;
        public String      cars;
        public String      clubbing;
        public String      comics;
        public String      computers;
        public String      cooking;
        public String      diningOut;
        public String      diy;
        public String      dramatics;
        public String      drawing;
        public String      entertaining;
        public String      fishing;
        public String      gambling;
        public String      gardening;
        public String      hiking;
        public String      investing;
        public String      motorbikes;
        public String      movies;
        public String      music;
        public String      painting;
        public String      photography;
        public String      reading;
        public String      shopping;
        public String      strategyGames;
        public String      surfingTheWeb;
        public String      television;
        public String      travelling;
        public String      videoGames;
        public String      walking;
        public String      wineTasting;
        public String      writing;
    }

    /**
     * Drug use choices, using the same four names plus askMe as DrinksLifestyleOptions; they
     * remain distinct types and cannot be assigned to each other's fields.
     */
    public static class DrugsLifestyleOptions
    {
        public String      never;
        public String      obsessively;
        public String      reformed;
        public String      socially;
        public String      askMe = "Ask me";
    }

    /**
     * Smoking choices: five named values, including electronic, plus the preset askMe.
     */
    public static class SmokesLifestyleOptions
    {
        public String      always;
        public String      electronic;
        public String      never;
        public String      quitting;
        public String      socially;
        public String      askMe = "Ask me";
    }

    /**
     * Diet choices: seven named values plus the preset askMe.
     */
    public static class DietLifestyleOptions
    {
        public String      carefulDiet;
        public String      eatEverything;
        public String      halal;
        public String      kosher;
        public String      macrobiotic;
        public String      vegan;
        public String      vegetarian;
        public String      askMe = "Ask me";
    }

    /**
     * Drinking choices, identical in field names to the drugs set.
     */
    public static class DrinksLifestyleOptions
    {
        public String      never;
        public String      obsessively;
        public String      reformed;
        public String      socially;
        public String      askMe = "Ask me";

    }

    /**
     * Political leaning choices: five named values, including other, plus the preset askMe.
     */
    public static class PoliticalLifestyleOptions
    {
        public String      conservative;
        public String      liberal;
        public String      middleOfTheRoad;
        public String      nonConformist;
        public String      other;
        public String      askMe = "Ask me";
    }

    /**
     * Income band choices: five named values plus the preset askMe.
     */
    public static class IncomeLifestyleOptions
    {
        public String      executive;
        public String      millionaire;
        public String      minimumWage;
        public String      professional;
        public String      student;
        public String      askMe = "Ask me";
    }

    /**
     * Occupation choices: thirty-one named fields plus the preset askMe, the largest lifestyle
     * set.
     */
    public static class OccupationLifestyleOptions
    {
        public String      accountancy;
        public String      adminAndSecretarial;
        public String      arts;
        public String      bankingAndFinancialServices;
        public String      consultancy;
        public String      customerService;
        public String      emergencyServices;
        public String      engineering;
        public String      healthAndMedicine;
        public String      hospitalityCatering;
        public String      hrTrainingRecruitment;
        public String      insurance;
        public String      itComputing;
        public String      legal;
        public String      managementExecutive;
        public String      manufacturing;
        public String      marketingPr;
        public String      media;
        public String      military;
        public String      publicSector;
        public String      retail;
        public String      retired;
        public String      sales;
        public String      scientific;
        public String      socialCare;
        public String      stillStudying;
        public String      teachingEducation;
        public String      temporaryWork;
        public String      transportLogistics;
        public String      travelLeisure;
        public String      unemployed;
        public String      askMe = "Ask me";
    }

    /**
     * Education level choices: five named values plus the preset askMe.
     */
    public static class EducationLifestyleOptions
    {
        public String      college;
        public String      doctorate;
        public String      postgraduate;
        public String      school;
        public String      university;
        public String      askMe = "Ask me";
    }

    /**
     * Whether a member wants children. The field noChildren also appears in
     * HasChildrenLifestyleOptions, but each class keeps its own copy, so setting one leaves the
     * other null.
     */
    public static class WantsChildrenLifestyleOptions
    {
        public String      noChildren;
        public String      notSure;
        public String      yesChildren;
        public String      askMe = "Ask me";
    }

    /**
     * Whether a member has children, split by whether they live at home, plus the preset askMe.
     */
    public static class HasChildrenLifestyleOptions
    {
        public String      noChildren;
        public String      yesLivingAtHome;
        public String      yesLivingAwayFromHome;
        public String      askMe = "Ask me";
    }

    /**
     * Faith choices: twenty-three named fields plus the preset askMe; each field is independent,
     * so both jewish and judaism can hold values at once.
     */
    public static class FaithLifestyleOptions
    {
        public String      agnostic;
        public String      atheism;
        public String      bahai;
        public String      buddhism;
        public String      candomble;
        public String      christianity;
        public String      hinduism;
        public String      islam;
        public String      jainism;
        public String      jehovahsWitnesses;
        public String      jewish;
        public String      judaism;
        public String      mormon;
        public String      other;
        public String      paganism;
        public String      rastafari;
        public String      santerial;
        public String      shinto;
        public String      sikhism;
        public String      spiritual;
        public String      taoism;
        public String      unitarianism;
        public String      zoroastrianism;
        public String      askMe = "Ask me";
    }


    /**
     * Living situation choices: four named values plus the preset askMe.
     */
    public static class LivesLifestyleOptions
    {
        public String      alone;
        public String      withFamily;
        public String      withFriends;
        public String      withPartner;
        public String      askMe = "Ask me";
    }

    /**
     * Romantic level choices from none to high, plus the preset askMe.
     */
    public static class RomanticGeneralOptions
    {
        public String      average;
        public String      high;
        public String      low;
        public String      none;
        public String      askMe = "Ask me";
    }

    /**
     * The member's own gender uses female and male, while GenderLookingForOptions uses men and
     * women; code moving between the two sets must map the names itself.
     */
    public static class GenderGeneralOptions
    {
        public String      female;
        public String      male;
    }

    /**
     * Sexuality choices: four named fields with no askMe, so none are preset.
     */
    public static class SexualityGeneralOptions
    {
        public String      bisexual;
        public String      gay;
        public String      lesbian;
        public String      straight;
    }

    /**
     * Personality characteristics: twenty-seven fields with no askMe.
     */
    public static class CharacteristicsGeneralOptions
    {
        public String      artistic;
        public String      compulsive;
        public String      conservative;
        public String      earthy;
        public String      flamboyant;
        public String      flexible;
        public String      flirtatious;
        public String      highEnergy;
        public String      highMaintenance;
        public String      intellectual;
        public String      loving;
        public String      lowMaintenance;
        public String      openMinded;
        public String      outgoing;
        public String      practical;
        public String      quiet;
        public String      romantic;
        public String      selfConfident;
        public String      sensitive;
        public String      serious;
        public String      shy;
        public String      sophisticated;
        public String      spiritual;
        public String      spontaneous;
        public String      stubborn;
        public String      talkative;
        public String      unconventional;
    }

    /**
     * Ethnic background choices: seven named values plus the preset askMe.
     */
    public static class EthnicGeneralOptions
    {
        public String      africanAfroCaribbeanBlack;
        public String      asian;
        public String      mediterraneanLatin;
        public String      middleEasternNorthAfrican;
        public String      mixedMulti;
        public String      nativeAboriginal;
        public String      white;
        public String      askMe = "Ask me";
    }

    /**
     * Relationship status choices: eight named values plus the preset askMe.
     */
    public static class RelationshipGeneralOptions
    {
        public String      datingFewPeople;
        public String      datingSomeoneSpecial;
        public String      married;
        public String      marriedAndPlayTogether;
        public String      monogamousRelationship;
        public String      openRelationship;
        public String      partOfAGroup;
        public String      single;
        public String      askMe = "Ask me";
    }

    /**
     * Groups the five appearance sets. Each field is null until assigned, so reading
     * appearance.body.askMe needs body to be non-null first.
     */
    public static class AppearanceOptions
    {
        public BodyAppearanceOptions body;
        public EyeColorAppearanceOptions eyeColor;
        public HairColorAppearanceOptions hairColor;
        public PiercingsAppearanceOptions piercings;
        public TattoosAppearanceOptions tattoos;
    }

    /**
     * Groups the two looking-for sets, neither of which has an askMe field.
     */
    public static class LookingForOptions
    {
        public ActivitiesLookingForOptions activities;
        public GenderLookingForOptions gender;
    }

    /**
     * Groups the leisure, music and sports interest sets, all without askMe.
     */
    public static class InterestsOptions
    {
        public LeisureInterestsOptions leisure;
        public MusicInterestsOptions music;
        public SportsInterestsOptions sports;
    }

    /**
     * Groups the twelve lifestyle sets, each of which declares askMe, so any of them that is
     * present offers "Ask me" unless overwritten.
     */
    public static class LifestyleOptions
    {
        public DietLifestyleOptions diet;
        public DrinksLifestyleOptions drinks;
        public DrugsLifestyleOptions drugs;
        public EducationLifestyleOptions education;
        public FaithLifestyleOptions faith;
        public HasChildrenLifestyleOptions hasChildren;
        public IncomeLifestyleOptions income;
        public LivesLifestyleOptions lives;
        public OccupationLifestyleOptions occupation;
        public PoliticalLifestyleOptions political;
        public SmokesLifestyleOptions smokes;
        public WantsChildrenLifestyleOptions wantsChildren;
    }

    /**
     * Groups the six general sets; ethnic, relationship and romantic carry askMe, while
     * characteristics, gender and sexuality do not.
     */
    public static class GeneralOptions
    {
        public CharacteristicsGeneralOptions characteristics;
        public EthnicGeneralOptions ethnic;
        public GenderGeneralOptions gender;
        public RelationshipGeneralOptions relationship;
        public RomanticGeneralOptions romantic;
        public SexualityGeneralOptions sexuality;
    }

    /**
     * Root of the option tree, one field per group; a full lookup chains five levels, for example
     * options.lifestyle.diet.vegan, and each step can be null.
     */
    public static class ProfileOptions
    {
        public AppearanceOptions appearance;
        public GeneralOptions general;
        public InterestsOptions interests;
        public LifestyleOptions lifestyle;
        public LookingForOptions lookingFor;
    }

    /**
     * Four counters that default to 0, so an instance whose fields were never assigned reports
     * zero conversations and messages, which looks the same as a real zero.
     */
    public static class MessageCount
    {
        public int conversations;
        public int conversationsUnread;
        public int messages;
        public int messagesUnread;
    }

    /**
     * One selectable stock image: id defaults to 0 and isPersonal to false until assigned, and
     * large and small both use the JsonModels.Image type.
     */
    public static class StockPhoto
    {
        public int id;
        public boolean isPersonal;
        public JsonModels.Image large;
        public String name;
        public String ref;
        public JsonModels.Image small;
    }

    /**
     * A named group of stock photos; options may be null or empty, so callers iterating it should
     * check both.
     */
    public static class CoverCategories
    {
        public String name;
        public ArrayList<StockPhoto> options;
    }

    /**
     * Payload of one result. inbox and archive share the MessageCount type, so the same
     * counter-reading code serves either, and categories and options sit beside them
     * independently.
     */
    public static class ProfileOptionsOutput
    {
        public MessageCount archive;
        public ArrayList<CoverCategories> categories;
        public MessageCount inbox;
        public ProfileOptions options;
    }

    /**
     * One entry in a response: output holds the data, with status, type and debug kept as raw
     * Strings that this class never checks.
     */
    public static class ProfileOptionsResultObject
    {
        public String debug;
        public ProfileOptionsOutput output;
        public String status;
        public String type;

    }

    /**
     * Outermost object. Reaching, say, the smoking askMe text takes
     * results.get(0).output.options.lifestyle.smokes.askMe, and each link from results onward may
     * be null, and results may be empty.
     */
    public static class ProfileOptionsResponse
    {
        public String debug;
        public String processed;
        public ArrayList<ProfileOptionsResultObject> results;
    }
}
