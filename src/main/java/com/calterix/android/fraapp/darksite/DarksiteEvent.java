/*
 * Serializable value object for one darksite message, so it can travel as an Intent extra.
 */
package com.calterix.android.fraapp.darksite;

import java.io.Serializable;

public class DarksiteEvent implements Serializable  {
    public Boolean active = false;
    public String headline = "";
    public String body = "";
    public String plainBody = "";
}
