package com.fenveno.hoopoe;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;

import java.lang.reflect.Field;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import example.StartApp;

@RunWith(RobolectricTestRunner.class)
public class AdSlotsTest {

    // Waits for the loads, lets the no-fill retries run out, checks each used the screen's unit id.
    private static void assertLoads(List<String> loads, int count, String unitId) throws Exception {
        StartApp.idleUntil(() -> loads.size() >= count);
        StartApp.settle(1500);
        assertEquals(Collections.nCopies(count, "ca-app-pub-test/" + unitId), loads);
        loads.clear();
    }

    @Test
    public void slotsUseTheirPlacementsRetriesStopAndNavigationGoesOn() throws Exception {
        Activity home = StartApp.start();
        StartApp.idleUntil(() -> Global.database.getAdsConfig() != null);
        AdView.loads.clear();
        AdLoader.loads.clear();

        home.findViewById(R.id.llPhotoEditor).performClick();
        Activity frames = StartApp.follow(home);
        RecyclerView grid = frames.findViewById(R.id.recycler_view_frames);
        StartApp.idleUntil(() -> grid.getChildCount() > 0);
        // One adaptive banner, then failed_request (3) fixed ones.
        assertLoads(AdView.loads, 4, "banner-SelectFrameActivity");
        InterstitialAd.loads.clear();

        grid.getChildAt(0).performClick();
        Activity editor = StartApp.follow(frames);
        assertLoads(AdView.loads, 4, "banner-PhotoFramesActivity");
        assertLoads(InterstitialAd.loads, 1, "inter-PhotoFramesActivity");

        editor.findViewById(R.id.emoji_smily).performClick();
        Activity picker = StartApp.follow(editor);
        picker.findViewById(R.id.llEvbeRen).performClick();
        StartApp.follow(picker);
        assertLoads(AdLoader.loads, 3, "native-EvbeRenActivity");

        // Saving waits for the interstitial, which never fills, then opens the share screen.
        editor.findViewById(R.id.save).performClick();
        StartApp.follow(editor);
        assertLoads(AdLoader.loads, 3, "native-PhotoShareActivity");
        assertLoads(AdView.loads, 4, "banner-PhotoShareActivity");
        assertLoads(InterstitialAd.loads, 1, "inter-PhotoFramesActivity");

        // My work shows its banner once it holds two photos.
        editor.findViewById(R.id.save).performClick();
        StartApp.follow(editor);
        StartApp.settle(1500);
        AdView.loads.clear();
        InterstitialAd.loads.clear();
        home.findViewById(R.id.llMyWork).performClick();
        StartApp.follow(home);
        assertLoads(AdView.loads, 4, "banner-ViewFilesActivity");
        // Later screens have loaded the stored settings, so the home screen now prepares its own.
        home.findViewById(R.id.llPhotoEditor).performClick();
        assertLoads(InterstitialAd.loads, 1, "inter-AgreementActivity");
    }

    @Test
    public void retriesFollowStoredFailedRequestAndSwitchedOffAdsLoadNone() throws Exception {
        Activity home = StartApp.start();
        StartApp.idleUntil(() -> Global.database.getAdsConfig() != null);
        Global.database.getWritableDatabase().execSQL("UPDATE adv_master SET failed_request = 1");
        AdView.loads.clear();
        home.findViewById(R.id.llPhotoEditor).performClick();
        StartApp.follow(home);
        assertLoads(AdView.loads, 2, "banner-SelectFrameActivity");

        Global.database.getWritableDatabase().execSQL("UPDATE adv_master SET active_admob = 0");
        home.findViewById(R.id.llPhotoEditor).performClick();
        StartApp.follow(home);
        assertLoads(AdView.loads, 0, "");
    }

    /** Makes the banner in the container, and each retry that takes its place, fail with the code. */
    private static void failWith(LinearLayout ads, int code) throws Exception {
        // Past ten loads the stand-in's no-fill answers again, so an unbounded chain still ends.
        if (AdView.loads.size() > 10) {
            return;
        }
        AdView banner = (AdView) ads.getChildAt(0);
        Field f = AdView.class.getDeclaredField("adListener");
        f.setAccessible(true);
        AdListener app = (AdListener) f.get(banner);
        f.set(banner, new AdListener() {
            @Override
            public void onAdFailedToLoad(LoadAdError e) {
                app.onAdFailedToLoad(new LoadAdError(code));
                try {
                    if (ads.getChildAt(0) != banner) {
                        failWith(ads, code);
                    }
                } catch (Exception x) {
                    throw new AssertionError(x);
                }
            }
        });
    }

    @Test
    public void pickerBannerErrorsOtherThanNoFillStopAtFailedRequest() throws Exception {
        Activity picker = Steps.open(Steps.editor(), R.id.emoji_smily);
        Activity store = Steps.open(picker, R.id.btnAddEmojiPack);
        Steps.item(store, R.id.rv_special_sticker_package, 0).performClick();
        StartApp.idleUntil(() -> Global.database.getDownloadedStickerPacks() != null);
        store.findViewById(R.id.llBack).performClick();
        AdView.loads.clear();
        // The picker reloads its packs and loads an adaptive banner; each load fails with a
        // network error (code 2), not no-fill.
        Steps.back(picker, store);
        failWith(picker.findViewById(R.id.llAds), 2);
        assertLoads(AdView.loads, 3, "banner-SelectStickerPackActivity");
    }
}
