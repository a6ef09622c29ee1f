package com.calterix.android.fraapp.parkingassistent;

import com.calterix.android.fraapp.data.FRAData;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * Asks the voucher service (the bundle's web service "VoucherWebService") whether a parking
 * coupon holds for the given period. Reply: JSON {"valid": true|false}.
 */
public class GetVoucherValid {

	public GetVoucherValid() {
	}

	/**
	 * Dates as "dd.MM.yyyy". An unknown service or a failed call counts as not valid.
	 */
	public boolean isVoucherValid(String voucher, String startDate, String endDate) {
		String serviceURL = FRAData.getInstance().getWebServiceByName("VoucherWebService");
		if (serviceURL.length() == 0)
			return false;
		try {
			URL url = new URL(serviceURL + "?voucher=" + URLEncoder.encode(voucher, "UTF-8")
					+ "&start=" + URLEncoder.encode(startDate, "UTF-8")
					+ "&end=" + URLEncoder.encode(endDate, "UTF-8"));
			HttpURLConnection connection = (HttpURLConnection) url.openConnection();
			try {
				if (connection.getResponseCode() != HttpURLConnection.HTTP_OK)
					return false;
				InputStream in = connection.getInputStream();
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				byte[] buffer = new byte[1024];
				int n;
				while ((n = in.read(buffer)) > 0)
					out.write(buffer, 0, n);
				return new JSONObject(out.toString("UTF-8")).optBoolean("valid", false);
			} finally {
				connection.disconnect();
			}
		} catch (Exception e) {
			return false;
		}
	}
}
