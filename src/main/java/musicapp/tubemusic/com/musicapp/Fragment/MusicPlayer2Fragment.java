/*
 * Shows the current track's art as a blurred disk image, alongside a square banner ad. The art
 * address comes in through the arguments bundle and is applied in onCreateView via
 * setImageResource, which can also be called later; each load hands a bitmap to the player through
 * onArtLoaded, the default background when there is no address or the load fails. When Config
 * allows the square banner, a loaded ad flips the ViewFlipper with a left-right transition. The
 * player is set directly by newInstance rather than stored in the arguments.
 */
package musicapp.tubemusic.com.musicapp.Fragment;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.ViewFlipper;

import androidx.fragment.app.Fragment;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import jp.wasabeef.blurry.Blurry;

import musicapp.tubemusic.com.musicapp.MusicPlayerActivity;
import musicapp.tubemusic.com.musicapp.R;
import musicapp.tubemusic.com.musicapp.SoundCloud.Config;
import musicapp.tubemusic.com.musicapp.Utils.AnimationFactory;
import musicapp.tubemusic.com.musicapp.Utils.Utilities;

public class MusicPlayer2Fragment extends Fragment {
    /**
     * Receives art bitmaps; null is checked before each call.
     */
    MusicPlayerActivity player = null;

    ViewFlipper viewFlipper = null;
    ImageView imageviewDisk = null;

    Animation startRotateAnimation = null;

    AdView adView = null;

    /**
     * Latest requested address; load callbacks compare their URI with it and drop results for
     * older requests.
     */
    String imageSource = "";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.music_player_2_fragment, container, false);
        viewFlipper = view.findViewById(R.id.view_flipper);

        // Must be found before setImageResource runs, since that method leaves the view and the
        // player alone while this is null.
        imageviewDisk = (ImageView) view.findViewById(R.id.imageSongThumbnail);

        imageSource = getArguments().getString("imageSource");
        setImageResource(imageSource);

        startRotateAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.android_rotate_animation);
        // Repeats without end once started; the loaded animation is not started in this class.
        startRotateAnimation.setRepeatCount(Animation.INFINITE);

        adView = view.findViewById(R.id.adView);

        //Admob
        if(Config.getInstance().getAllowShowBannerSquare()){
            AdRequest adRequest = new AdRequest.Builder().build();
            adView.loadAd(adRequest);

            adView.setAdListener(new AdListener() {

                @Override
                public void onAdLoaded() {
                    // Runs on each onAdLoaded call.
                    AnimationFactory.flipTransition(viewFlipper, AnimationFactory.FlipDirection.LEFT_RIGHT);
                }

                // Failures and the other ad events leave the view as it is.
                @Override
                public void onAdFailedToLoad(int errorCode) {
                }
                @Override
                public void onAdOpened() {
                }
                @Override
                public void onAdClosed() {
                }
                @Override
                public void onAdLeftApplication() {
                }
            });
        }

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        Log.e("AppDebug","OndestroyView MusicPlayer2");
    }

    public void setPlayer(MusicPlayerActivity player) {
        this.player = player;
    }

    /**
     * Stores the address first so a pending load for an older address is ignored, then with no
     * address sets the local disk image and sends the default background at once, or else starts
     * an asynchronous load whose callbacks decide.
     */
    public void setImageResource(String imageSource){
        this.imageSource = imageSource;
        if(this.imageSource == null || this.imageSource == "") {
            if(imageviewDisk != null){
                imageviewDisk.setImageBitmap(Utilities.decodeResourceBitmap(getResources(), R.drawable.image_music_player));
                if(player != null){
                    Bitmap bitmap  = ImageLoader.getInstance().loadImageSync("drawable://" + R.drawable.default_background);
                    player.onArtLoaded(bitmap);
                }
            }
        }
        else {
            if(imageviewDisk != null){
                // The art is fetched off the main thread, where Android allows network reads, and
                // applied here once loaded, unless a later call has asked for other art meanwhile.
                ImageLoader.getInstance().loadImage(this.imageSource, new SimpleImageLoadingListener() {
                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap bitmap) {
                        if (!imageUri.equals(imageSource)) {
                            return;
                        }
                        // An empty address completes with no bitmap; it gets the default art.
                        if (bitmap == null) {
                            onLoadingFailed(imageUri, view, null);
                            return;
                        }
                        // Blurry draws a blurred copy into the disk view, while the player gets
                        // the unblurred bitmap.
                        Blurry.with(imageviewDisk.getContext()).from(bitmap).into(imageviewDisk);
                        if(player != null){
                            player.onArtLoaded(bitmap);
                        }
                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                        // The same stale-address check as on success, so a failed old request
                        // cannot overwrite newer art.
                        if (!imageUri.equals(imageSource)) {
                            return;
                        }
                        // Resources come from the view because the fragment's getResources()
                        // throws once the fragment is detached, which can happen before this
                        // callback runs.
                        imageviewDisk.setImageBitmap(Utilities.decodeResourceBitmap(imageviewDisk.getResources(), R.drawable.image_music_player));
                        if(player != null){
                            Bitmap bitmap  = ImageLoader.getInstance().loadImageSync("drawable://" + R.drawable.default_background);
                            player.onArtLoaded(bitmap);
                        }
                    }
                });
            }
        }
    }

    /**
     * Only the address goes into the arguments bundle; the player is held in a field.
     */
    public static MusicPlayer2Fragment newInstance(MusicPlayerActivity player, String imageSource) {
        MusicPlayer2Fragment fragment = new MusicPlayer2Fragment();
        fragment.setPlayer(player);

        Bundle bundle = new Bundle();
        bundle.putString("imageSource", imageSource);
        fragment.setArguments(bundle);
        return fragment;
    }

}
