/*
 * Plain classes that Gson fills from the config API's JSON, with Config as the root object. The
 * nested static classes mirror the nested JSON objects, and each field's name is the JSON key
 * unless @SerializedName gives another. That annotation handles keys such as "app-android" and
 * "default" that cannot be Java identifiers. Under Gson, a key missing from the JSON leaves its
 * field null, 0 or false.
 */
package com.ralnoria.dataobjects;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * NOTE: response object to get config details from config API
 */
public class ConfigJsonModel {
	/**
	 * The discreet entries are arrays of domains, while cdn, api and main are single domain
	 * objects.
	 */
	public static class ConfigDomains
	{
		public ArrayList<DomainDetails> discreetCdn;
		public ArrayList<DomainDetails> discreetApi;
		public DomainDetails cdn;
		public DomainDetails api;
		public DomainDetails main;
		
	}
	public static class DomainDetails
	{
		public String name;
		public boolean ssl;
		
	}
	public static class ConfigService
	{
		public String emailSender;
		public boolean sameSex;
		public ArrayList<String> genders;
	}
	public static class ConfigLocale
	{
		public ArrayList<String> supported;
		/**
		 * "default" is a Java keyword, so the JSON key is mapped onto default1.
		 */
		@SerializedName("default")
		public String default1;
	}
	public static class ConfigAdverts
	{
		@SerializedName("app-android")
		public ArrayList<String> appAndroid;
	}
	public static class ConfigAuthentication
	{
		@SerializedName("app-android")
		public ArrayList<String> appAndroid;
		
		public Facebook facebook;
	}
	public static class Facebook
	{
		public String appId;
		public String secret;
		public ArrayList<String> keyHashes;
	}
	public static class ConfigAnalytics
	{
		@SerializedName("app-android")
		public ArrayList<String> appAndroid;
		
		public GoogleAnalytics googleAnalytics;
	}
	public static class GoogleAnalytics
	{
		@SerializedName("app-android")
		public String appAndroid;
	}
	public static class ConfigBilling
	{
		@SerializedName("app-android")
		public ArrayList<String> appAndroid;
		
		public FreeTrial freeTrial;
	}
	
	/**
	 * Trial length is held separately for male and female, each as a months-plus-days pair.
	 */
	public static class FreeTrial
	{
		public TrialDays male;
		public TrialDays female;
	}
	public static class TrialDays
	{
		public int months;
		public int days;
	}
	
	public static class ConfigAppAndroid
	{
		public String searchStyle;
		public String theme;
		public String profileCardStyle;
		public Palette palette;
		public GooglePlay googlePlayStore;
		public Api api;
	}
	public static class Palette
	{
		public Badge badge;
		public String highlight;
		public String brand;
	}
	public static class Badge
	{
		public String onlineRecently;
		public String online;
		public String notification;
		public String favorite;
		public String friend;
	}
	public static class GooglePlay
	{
		public String licenceKey;
	}
	public static class Api
	{
		public String key;
		public String secret;
	}
	public static class ConfigApi
	{
		public String dbView;
	}
	/**
	 * Root type to pass to Gson; each field is one top-level section of the config JSON.
	 */
	public static class Config
	{
		public ConfigDomains domains;
		public ConfigService service;
		public ConfigLocale locale;
		public ConfigAdverts adverts;
		public ConfigAuthentication authentication;
		public ConfigAnalytics analytics;
		public ConfigBilling billing;
		@SerializedName("app-android")
		public ConfigAppAndroid appAndroid;
		public ConfigApi api;
		
	}
}
