package com.calterix.android.fraapp.oauth;

import com.calterix.android.fraapp.data.FRADataBase64;

public class JWTDecoder
{
    /**
     * Function that Takes the JWT token in String and gives the Data part of the oauth token
     * @param token the oauth token
     * @return Data of the oauth token
     */
    static String jwtDecoder(String token) {
        // A null or empty token gives an empty result, with no split or decode.
        if (token==null || token.length()==0) return "";
        // Split the token into its parts
        String[] tokenParts = token.split("\\.");
        // The JWT payload data
        String data = tokenParts[1];
        // Pad the data if needed (if its length is not divisable by 4)
        int dataLength = data.length();
        // Pads up to the next multiple of 4. For example, length 10 gives 4 * ceil(2.5) = 12, so 2
        // '=' are added; length 12 gives 0.
        int bytesNeeded = (int) (4 * Math.ceil((float)dataLength/4)) - dataLength;
        if (bytesNeeded > 0) {
            String padding = "";
            for (int i = 0; i < bytesNeeded; i++) {
                padding += '=';
            }
            data += padding;
        }
        // decode the Base64url string as plain Base64
        String normalisedString = data.replaceAll("-", "+");
        normalisedString  = normalisedString.replaceAll("_", "/");

        return FRADataBase64.decodeString(normalisedString);
    }
}
