/*
 * Shows the member's membership ID as a CODE_128 barcode or a QR code, chosen by the kind argument
 * "BARCODE" or "QRCODE". onCreateCompatible reads kind and the stored ID and user name from
 * FRASettings, binds the views, fills the labels, then renders the chosen code with ZXing into one
 * ImageView and hides the other. For any kind other than "BARCODE", the wallet image gets a click
 * listener that builds a per-user request URL and opens it through FraPassLauncher. For "BARCODE"
 * the wallet image is hidden. The width, height and format fields are overwritten by whichever
 * render method runs.
 */
package com.calterix.android.fraapp.membercard;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.calterix.android.fraapp.R;
import com.calterix.android.fraapp.data.FRASettings;
import com.calterix.android.fraapp.data.FRAStrings;
import com.calterix.android.fraapp.data.FraPassLauncher;
import com.calterix.android.fraapp.map.MapResolutionTools;
import com.calterix.android.fraapp.tabs.TabsNavFragment;

public class BarCodeFragment extends TabsNavFragment {

    private TextView numberLabel;
    private TextView memberSinceLabel;
    private TextView nameLabel;
    private TextView cardNumberLabel;
    private ImageView barCodeImage;
    private ImageView qrCodeImage;
    private ImageView passWallet;

    /**
     * Holds the membership ID that is both shown as text and encoded into the image; it is "" when
     * none is stored.
     */
    private String code;
    private String name;

    /**
     * Pixel size of the symbol being rendered, set from dp values inside each render method just
     * before encoding.
     */
    private int width;
    private int height;
    private BarcodeFormat format;

    /**
     * Set by newInstance and read back from the arguments in onCreateCompatible, which calls
     * equals on it, so it must be non-null by then.
     */
    private String kind;

    private static final String ARG_KIND = "kind";

    @Override
    protected void onCreateCompatible(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bar_code);

        kind = getArguments().getString(ARG_KIND);

        // Both settings default to "". An empty code makes the render methods skip encoding, which
        // leaves the image view blank.
        code = FRASettings.getString(getActivity(), FRASettings.Settings_Oauth_MembershipID, "");
        name = FRASettings.getString(getActivity(), FRASettings.Settings_Oauth_UserName, "");

        // updateViews must run first, because setTexts and both render methods use the view fields
        // it assigns.
        updateViews();
        setTexts();

        // A kind other than these two hides neither image and renders nothing.
        if (kind.equals("BARCODE")) {
            qrCodeImage.setVisibility(View.INVISIBLE);
            createBarcodeImage();
        } else if (kind.equals("QRCODE")) {
            barCodeImage.setVisibility(View.INVISIBLE);
            createQRCodeImage();
        }

        if (kind.equals("BARCODE")) {
            passWallet.setVisibility(View.INVISIBLE);
        } else {
            passWallet.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (kind.equals("BARCODE")) {
                        String requestURI = FraPassLauncher.generateRequestUrlForUser(getActivity(), "BarCode");

                        FraPassLauncher.launchPassWallet(getActivity(), Uri.parse(requestURI), true);
                    } else if (kind.equals("QRCODE")) {
                        String requestURI = FraPassLauncher.generateRequestUrlForUser(getActivity(), "QRCode");

                        FraPassLauncher.launchPassWallet(getActivity(), Uri.parse(requestURI), true);
                    }
                }
            });
        }
    }

    /**
     * Renders code as a QR symbol sized 241 by 229 dp and puts it into qrCodeImage.
     */
    private void createQRCodeImage() {

        MapResolutionTools.applyResolution(getActivity());

        width = (int) MapResolutionTools.transformDPToPixel(241);
        height = (int) MapResolutionTools.transformDPToPixel(229);

        format = BarcodeFormat.QR_CODE;

        MultiFormatWriter multiFormatWriter=new MultiFormatWriter();
        // The second argument of Uri.encode lists extra characters to leave unencoded; it does not
        // name a charset. The letters, digit and hyphen in "utf-8" are unreserved already, so an
        // ID such as "A B" becomes "A%20B".
        String finalData = Uri.encode(code,"utf-8");
        if (finalData != null && finalData.length() != 0) {
            try {
                // The matrix ZXing returns is at least the requested width by height, so the loop
                // below stays inside it.
                BitMatrix bitMatrix = multiFormatWriter.encode(finalData, format,width, height);

                Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                // Copies the matrix pixel by pixel, with set bits black and the rest white. At 3x
                // density the 241 by 229 dp area means about 723 by 687, or roughly 497,000,
                // setPixel calls.
                for (int i = 0; i < width; i++) {
                    for (int j = 0; j < height; j++) {
                        bitmap.setPixel(i, j, bitMatrix.get(i,j) ? Color.BLACK : Color.WHITE);
                    }
                }

                if (bitmap != null) {
                    qrCodeImage.setImageBitmap(bitmap);
                }
            }catch (WriterException e){
                e.printStackTrace();
            }
        }
    }

    /**
     * Renders code as a CODE_128 barcode in a 287 by 167 dp area, then rotates it before showing
     * it in barCodeImage.
     */
    private void createBarcodeImage() {

        MapResolutionTools.applyResolution(getActivity());

        width = (int) MapResolutionTools.transformDPToPixel(287);
        height = (int) MapResolutionTools.transformDPToPixel(167);

        format = BarcodeFormat.CODE_128;

        try {
            MultiFormatWriter multiFormatWriter=new MultiFormatWriter();
            String finalData = Uri.encode(code,"utf-8");
            if (finalData != null && finalData.length() != 0) {
                BitMatrix bitMatrix = multiFormatWriter.encode(finalData, format,
                        width, height);

                Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                for (int i = 0; i < width; i++) {
                    for (int j = 0; j < height; j++) {
                        bitmap.setPixel(i, j, bitMatrix.get(i,j) ? Color.BLACK : Color.WHITE);
                    }
                }

                // A positive postRotate turns the image clockwise by 90 degrees. This swaps the
                // sides, so the 287 by 167 dp bitmap is shown 167 wide and 287 tall.
                Matrix matrix = new Matrix();
                matrix.postRotate(90);
                // Scaling to the bitmap's own width and height keeps its size. The rotation is
                // applied in the createBitmap call that follows.
                Bitmap scaledBitmap = Bitmap.createScaledBitmap(bitmap,width,height,true);
                Bitmap rotatedBitmap = Bitmap.createBitmap(scaledBitmap , 0, 0,
                        scaledBitmap .getWidth(), scaledBitmap.getHeight(), matrix, true);

                if (rotatedBitmap != null) {
                    barCodeImage.setImageBitmap(rotatedBitmap);
                }
            }
        } catch (WriterException e) {
            e.printStackTrace();
        }
    }

    /**
     * Fills the name, the number and the localized card-number caption, and adds a "member since"
     * line when a status date is stored.
     */
    private void setTexts() {
        nameLabel.setText(name);
        numberLabel.setText(code);
        cardNumberLabel.setText(FRAStrings.getLCIDString("MYFRA.MEMBERCARD.CARDNUMBER"));

        String memberSinceDate = FRASettings.getString(getActivity(), FRASettings.Settings_Oauth_StatusModified, "");
        if (memberSinceDate != null && memberSinceDate.length() != 0) {
            String formatedDate = FRAStrings.getLCIDString("MYFRA.MEMBERCARD.MEMBERSINCE") +
                    " " + memberSinceDate.substring(2, 4) + "/" + memberSinceDate.substring(5, 7);
            memberSinceLabel.setText(formatedDate);
        }
    }

    /**
     * Looks up all view fields in the layout. It needs setContentView to have run first, or
     * findViewById returns null.
     */
    private void updateViews() {

        nameLabel = (TextView) findViewById(R.id.name);
        memberSinceLabel = (TextView) findViewById(R.id.memberSince);
        cardNumberLabel = (TextView) findViewById(R.id.cardNumber);

        numberLabel = (TextView) findViewById(R.id.number);
        qrCodeImage = (ImageView) findViewById(R.id.qr_image);
        barCodeImage = (ImageView) findViewById(R.id.bar_image);
        passWallet = (ImageView) findViewById(R.id.passWallet);
    }

    /**
     * The arguments Bundle holds kind so it survives recreation of the fragment.
     */
    public static BarCodeFragment newInstance(String kind) {
        BarCodeFragment fragment = new BarCodeFragment();

        Bundle bundle = new Bundle();
        bundle.putString(ARG_KIND, kind);
        fragment.setArguments(bundle);

        fragment.kind = kind;
        fragment.setTitle(FRAStrings.getLCIDString("MYFRA.MEMBERCARD.DETAIL.TITLE"));

        return fragment;
    }
}
