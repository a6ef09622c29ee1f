/*
 * Holds app-wide constant strings: two API keys and the prefix for deep links.
 */
package com.calterix.android.fraapp.data;

public class Consts
{
  public static final String APIKey = "<API_KEY>";
  public static final String EvalAPIKey = "<EVAL_API_KEY>";
  
  public static final String DEEPLINK_PREFIX = "fraapp://";
}
