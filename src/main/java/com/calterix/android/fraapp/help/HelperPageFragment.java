/*
 * Shows one help page. onCreateView inflates the slide layout and reads the index and image URL
 * from the arguments that HelperViewAdapter.getItem sets. It then loads that URL into the slide
 * image with ImageLoader, using a drawable looked up by name as the fallback. The fragment must be
 * created with arguments, or the getArguments calls fail.
 */
package com.calterix.android.fraapp.help;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.calterix.android.fraapp.R;
import com.calterix.android.fraapp.general.ImageLoader;

public class HelperPageFragment extends Fragment {

    private int myIndex = 0;
    private String imageURL;
    private String text;
    private TextView labelInfo;

    /**
     * The framework needs this public no-argument constructor to recreate the fragment, for
     * example after a configuration change.
     */
    public HelperPageFragment() {
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.view_helper_slide, container, false);
        myIndex = getArguments().getInt("index");
        imageURL = getArguments().getString("url");

        String default_imagename = "logo_default_departure";
        String packageName = getContext().getPackageName();
        // getIdentifier returns 0 when the package has no drawable with this name.
        int default_imageresID = getContext().getResources().getIdentifier(default_imagename, "drawable", packageName);

        ImageView image = (ImageView) rootView.findViewById(R.id.imageViewSlide);
        new ImageLoader(image).loadImage(imageURL, default_imageresID);

        return rootView;
    }

}
