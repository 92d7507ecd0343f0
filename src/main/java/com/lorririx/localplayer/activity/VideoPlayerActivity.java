/*
 * Full-screen playback host that puts one player fragment into the activity_player_content
 * container, picked by the type of the "item" extra. A WebItem gets a WebVideoFragment, and a
 * FileListItem gets an AssociatePlayerFragment or a PlayerFragment depending on isAssociate. The
 * playerFragment and webFragment fields hold the current fragment, and back, menu, activity-result
 * and configuration events are forwarded to it. Each fragment receives this activity as its
 * PlayerCallback.
 */
package com.lorririx.localplayer.activity;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.WindowManager;

import com.lorririx.localplayer.LocalPlayerApplication;
import com.lorririx.smart.domain.FileListItem;
import com.lorririx.smart.domain.WebItem;
import com.lorririx.smart.playsdk.callback.PlayerCallback;
import com.lorririx.smart.playsdk.fragment.AssociatePlayerFragment;
import com.lorririx.smart.playsdk.fragment.BasePlayerFragment;
import com.lorririx.smart.playsdk.fragment.PlayerFragment;
import com.lorririx.smart.playsdk.fragment.WebPlayerFragment;
import com.lorririx.smart.playsdk.fragment.WebVideoFragment;
import com.lorririx.smart.playsdk.settings.PlaySettings;
import com.zhaopian.film.R;

public class VideoPlayerActivity extends BaseFragmentActivity implements PlayerCallback {

    private BasePlayerFragment playerFragment;

    private WebPlayerFragment webFragment;

    private Object playItem;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        // The window flags are added before super.onCreate and setContentView, so the player
        // starts full-screen and the screen is kept on while this window is shown.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN |
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_videoplayer);
        // After recreation the fragment manager restores the fragment itself, and adding it again
        // would stack a second one; the fields and playItem are pointed at the restored fragment.
        if (savedInstanceState == null) {
            initFragment(getIntent());
        } else {
            Fragment restored = getSupportFragmentManager().findFragmentById(R.id.activity_player_content);
            if (restored instanceof WebPlayerFragment) {
                webFragment = (WebPlayerFragment) restored;
                webFragment.setPlayerCallback(this);
            } else if (restored instanceof BasePlayerFragment) {
                playerFragment = (BasePlayerFragment) restored;
                playerFragment.setPlayerCallback(this);
            }
            if (restored != null) {
                // The item is read back from the restored fragment's arguments, which initFragment
                // set to the whole intent bundle; onConfigurationChanged needs playItem to choose
                // its cast.
                playItem = restored.getArguments().getSerializable("item");
            }
        }
    }

    private void initFragment(Intent intent) {
        // The fragment replaces any earlier one in the container. Without extras or a playable
        // item nothing is added, and a player that shows nothing closes.
        Bundle bundle = intent.getExtras();
        if (bundle != null) {
            // Example: a FileListItem whose isAssociate() is true gets an AssociatePlayerFragment,
            // while one whose isAssociate() is false gets a PlayerFragment.
            playItem = bundle.getSerializable("item");
            if (playItem instanceof WebItem) { // Web视频
                webFragment = new WebVideoFragment();
                webFragment.setPlayerCallback(this);
                webFragment.setArguments(bundle);
                // Both fragment kinds receive the same intent bundle as arguments and the result
                // of isCompressSoSuccess before the transaction is committed.
                webFragment.setCompressSoReady(isCompressSoSuccess());
                playerFragment = null;
                getSupportFragmentManager().beginTransaction()
                        .replace(R.id.activity_player_content, webFragment).commit();
            } else if (playItem instanceof FileListItem) { // 本地视频
                playerFragment = getPlayerFragment(playItem);
                playerFragment.setArguments(bundle);
                playerFragment.setCompressSoSuccess(isCompressSoSuccess());
                webFragment = null;
                getSupportFragmentManager().beginTransaction()
                        .replace(R.id.activity_player_content, playerFragment).commit();
            }
        }
        if (playerFragment == null && webFragment == null) {
            finish();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // The new intent's fragment takes the earlier one's place.
        initFragment(intent);
    }

    /**
     * Checks the key held by the application object against PlaySettings; the boolean is passed to
     * the fragment and not kept here.
     */
    private boolean isCompressSoSuccess() {
        String compressKey = LocalPlayerApplication.getInstance().getCompressKey();
        return PlaySettings.getInstance(getApplicationContext()).checkCompressKey(compressKey);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drawables are released from the container after super.onDestroy has run.
        unbindDrawables(findViewById(R.id.activity_player_content));
        playerFragment = null;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results are forwarded only to the local-file player; a web fragment does not receive
        // them.
        if (playerFragment != null) {
            playerFragment.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The fragment is looked up from the container rather than from the fields.
        if (playItem instanceof WebItem) {
            // The cast follows playItem's type, so playItem has to match the fragment in the
            // container, which initFragment and the restore path in onCreate keep in step.
            WebPlayerFragment fragment = (WebPlayerFragment) getSupportFragmentManager()
                    .findFragmentById(R.id.activity_player_content);
            if (fragment != null) {
                fragment.handleConfigurationChanged(newConfig);
            }
        } else {
            BasePlayerFragment fragment = (BasePlayerFragment) getSupportFragmentManager()
                    .findFragmentById(R.id.activity_player_content);
            if (fragment != null) {
                fragment.handleConfigurationChanged(newConfig);
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean onKeyDown = false;
        // Back is always consumed, whether or not a fragment exists. Menu is consumed only when
        // the player fragment reports that it handled it, and every other key returns false
        // without reaching super.
        switch (event.getKeyCode()) {
            case KeyEvent.KEYCODE_BACK: {
                if (playerFragment != null) {
                    playerFragment.onBackKeyDown();
                }
                if (webFragment != null) {
                    webFragment.handleBackKey();
                }
                onKeyDown = true;
                break;
            }
            default:
                if (keyCode == KeyEvent.KEYCODE_MENU && playerFragment != null
                        && playerFragment.onMenuKeyDown()) {
                    onKeyDown = true;
                }
                break;
        }
        return onKeyDown;
    }

    /**
     * Called from initFragment only with a FileListItem, so one of the two branches assigns a
     * fragment before the callback is set.
     */
    private BasePlayerFragment getPlayerFragment(Object playItem) {
        BasePlayerFragment fragment = null;
        if (playItem instanceof FileListItem) {
            if (((FileListItem) playItem).isAssociate()) {
                fragment = new AssociatePlayerFragment();
            } else {
                fragment = new PlayerFragment();
            }
        }
        fragment.setPlayerCallback(this);
        return fragment;
    }

    public void saveInfoToDB(WebItem item){
    }

    public boolean startPlay() {
        return false;
    }

}
