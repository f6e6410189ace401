/*
 * Shows one image from a slider inside a zoomable layout with a share button. getInstance stores
 * the image address in the arguments, and onCreate reads it back. onViewCreated starts the Glide
 * load behind a spinner and wires the share button. Sharing shows the spinner and downloads the
 * image through OmegaIntentBuilder along with an invitation text carrying this app's package name.
 * When the download callback fires, it hides the spinner and starts the share intent.
 */
package com.ps.prernasetu.fragment;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.omega_r.libs.omegaintentbuilder.OmegaIntentBuilder;
import com.omega_r.libs.omegaintentbuilder.downloader.DownloadCallback;
import com.omega_r.libs.omegaintentbuilder.handlers.ContextIntentHandler;
import com.ps.prernasetu.R;
import com.ps.prernasetu.utils.ZoomLinearLayout;

public class PageFragmentSliderShare extends Fragment {

    private String imageResource, title;
    private Bitmap bitmap;
    public ImageView imageView, img_share;
    ZoomLinearLayout ln_zoom;

    /**
     * The framework recreates fragments through this no-argument constructor, so the image address
     * is passed through the arguments bundle instead.
     */
    public PageFragmentSliderShare() {
        // Required empty public constructor
    }


    /**
     * Only the image address is put into the bundle under "image_source", the key onCreate reads.
     */
    public static PageFragmentSliderShare getInstance(String image, String title) {

        PageFragmentSliderShare sliderFragment = new PageFragmentSliderShare();
        Bundle args = new Bundle();
        args.putString("image_source", image);
        sliderFragment.setArguments(args);

        return sliderFragment;

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This works only for instances made by getInstance, since it assumes arguments are
        // present.
        imageResource = getArguments().getString("image_source");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_page_slider_share, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        imageView = (ImageView) view.findViewById(R.id.image);
        img_share = (ImageView) view.findViewById(R.id.img_share);
        ln_zoom = (ZoomLinearLayout) view.findViewById(R.id.ln_zoom);

        // The zoom container gets the hosting activity before the user can touch it.
        ln_zoom.init(getActivity());
        // The same spinner covers the first image load and every later share download.
        final ProgressBar pb = view.findViewById(R.id.pb);

        BitmapFactory.Options option = new BitmapFactory.Options();
        option.inSampleSize = 4;
        option.inDither = false;

        // Glide.with(getActivity()) ties the load to the activity's lifecycle. Both callbacks hide the
        // spinner and return false, so Glide still applies the result itself.
        Glide.with(getActivity())
                .load(imageResource)
                .listener(new RequestListener<String, GlideDrawable>() {
                    @Override
                    public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                        pb.setVisibility(View.GONE);
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                        pb.setVisibility(View.GONE);
                        return false;
                    }
                })
                .into(imageView);

        img_share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Shown again because the image must be downloaded before the share intent exists.
                pb.setVisibility(View.VISIBLE);

                // The image address is downloaded as a file attachment, and the invitation text is
                // completed with the running app's package name.
                new OmegaIntentBuilder(getContext()).share()
                        .text("I am inviting you to the PrernaSetu App to find inspirational content.\nTo download app :\nhttp://play.google.com/store/apps/details?id=" + getActivity().getPackageName())
                        .filesUrls(imageResource)
                        .download(new DownloadCallback() {
                            @Override
                            public void onDownloaded(boolean result, ContextIntentHandler intent) {
                                pb.setVisibility(View.GONE);
                                // Starts the share intent prepared with the text and downloaded
                                // file, right after hiding the spinner.
                                intent.startActivity();
                            }
                        });
            }
        });

    }
}
