package com.dalnonor.socializeme;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.webkit.WebSettings;

import com.getcapacitor.BridgeActivity;

public class MainActivity extends BridgeActivity {

  @Override
  protected void attachBaseContext(Context newBase) {
    // densityDpi auf DENSITY_DEVICE_STABLE begrenzen, damit eine vergroesserte
    // "Anzeigegroesse" das WebView-Layout nicht hochskaliert.
    Configuration config = new Configuration(newBase.getResources().getConfiguration());
    int stableDpi = DisplayMetrics.DENSITY_DEVICE_STABLE;
    // Only ever lowers the density. If the stable value is unknown (0) the configuration stays as
    // is. Example: stable 420 with an enlarged display size of 480 gives 420.
    if (stableDpi > 0 && config.densityDpi > stableDpi) {
      config.densityDpi = stableDpi;
      newBase = newBase.createConfigurationContext(config);
    }
    super.attachBaseContext(newBase);
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    // Plugins vor super.onCreate() registrieren, da dort die Bridge aufgebaut wird.
    registerPlugin(SecureStorePlugin.class);
    // FLAG_SECURE umschalten.
    registerPlugin(ScreenGuardPlugin.class);
    // Echtzeit-Call: Audio-Routing zwischen Hoerer und Lautsprecher umschalten.
    registerPlugin(CallAudioPlugin.class);
    // Startet/aktualisiert/beendet die Vor-Start-Lobby-Notification.
    registerPlugin(LobbyActivityPlugin.class);
    super.onCreate(savedInstanceState);
    // Tablet: Ausrichtung nicht festlegen.
    if (getResources().getConfiguration().smallestScreenWidthDp >= 600) {
      // Applies only at a smallest width of 600dp or more. Smaller screens keep the orientation
      // already requested.
      setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
    }
    // WebView-Text-Zoom fest auf 100 %, unabhaengig von der System-Schriftgroesse.
    WebSettings webSettings = this.getBridge().getWebView().getSettings();
    // Together with the density cap, system font and display scaling do not enlarge web content.
    webSettings.setTextZoom(100);
    // Viewport-Meta-Tag beachten und Inhalt an die Breite anpassen.
    webSettings.setUseWideViewPort(true);
    webSettings.setLoadWithOverviewMode(true);
  }

  @Override
  public void onWindowFocusChanged(boolean hasFocus) {
    super.onWindowFocusChanged(hasFocus);
    // Reapplied on every focus gain so the bar is hidden again after dialogs or app switches.
    if (hasFocus) {
      // Navigationsleiste im Sticky-Immersive-Modus ausblenden.
      getWindow()
          .getDecorView()
          .setSystemUiVisibility(
              View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                  | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                  | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                  | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION);
    }
  }
}
