/*
 * Normalizes phone numbers and turns an item's semicolon-separated PHONE property into table rows.
 * createListItems cleans each entry with cleanNumber, which uses getCountryCode to drop a trunk
 * zero that follows the country code.
 */
package com.calterix.android.fraapp.general;

import android.util.Log;

import com.calterix.android.fraapp.data.FRAStrings;
import com.calterix.android.fraapp.tableview.TableItem;
import com.calterix.android.fraapp.tableview.TableItemCreator;
import com.calterix.android.geoitems.GeoItem;

import java.util.ArrayList;

public class PhoneNumberUtils
{
    /**
     * Example: for "+49 (0) 69 1234", the country code is "+49". Keeping only digits and '+' gives
     * "+490691234", and replacing "+490" with "+49" gives "+49691234". replace changes every
     * occurrence of code plus zero, not just the first.
     */
    public static String cleanNumber(String number)
    {
        String cntryCode = getCountryCode(number);
        number = number.replaceAll("[^0-9+]", "");
        if(cntryCode != null)
        {
            // Drop the trunk zero following the country code
            number = number.replace(cntryCode + "0", cntryCode);
        }
        return number;
    }


    /**
     * Returns the first '+' followed by the run of digits right after it, stopping at the first
     * non-digit. It returns null if the number contains no '+' or an exception is caught.
     */
    private static String getCountryCode(String number)
    {
        String countryCode = null;

        try
        {
            if(number.contains("+"))
            {
                char[] characters =
                        number.substring(number.indexOf("+") + 1).toCharArray();
                int i=0;

                for (char character : characters)
                {
                    if (Character.isDigit(character)&& character != ' ')
                    {
                        i++;
                    }
                    else
                        break;
                }

                countryCode = number.substring(number.indexOf("+"), number.indexOf("+") + i + 1);
            }
        }
        catch (Exception e)
        {
            Log.d(PhoneNumberUtils.class.toString(), "Caught error");
        }

        return countryCode;
    }


    public static ArrayList<TableItem> createListItems(GeoItem item)
    {
        ArrayList<TableItem> itemList = new ArrayList<TableItem>();

        String PHONE = item.getProperty("PHONE");

        String[] split = PHONE.split(";");

        if(PHONE.length() != 0)
        {
            int i = 0;
            for(String num : split)
            {
                num = cleanNumber(num);
                // Cleaned numbers of four characters or fewer are skipped. i counts only kept
                // numbers, so the labelled row goes to the first kept number even if earlier
                // entries were dropped.
                if(num.length() > 4)
                {
                    if(i == 0)
                    {
                        itemList.add(TableItemCreator.createOneLineItemButton(FRAStrings.getLCIDString("IKSTRING.PHONE"), num.trim(), "PHONE"));
                    }
                    else
                    {
                        itemList.add(TableItemCreator.createOneLineItemButton(num.trim(), "PHONE"));
                    }
                    i++;
                }
            }
        }

        return itemList;
    }
}
