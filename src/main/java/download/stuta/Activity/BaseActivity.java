package download.stuta.Activity;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.AttributeSet;
import android.view.Menu;
import android.view.View;
import android.widget.Toast;

import com.google.android.gms.ads.AdView;

import download.stuta.R;

/**
 * Common base for toolbar setup, short toasts and colour lookup. It also forwards lifecycle calls
 * to adView when that field is set.
 */
public class BaseActivity extends AppCompatActivity {
    private AdView adView;
    private Toolbar toolbar;

    protected void setupToolbar(String title) {
        this.toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(this.toolbar);
        getSupportActionBar().setTitle(title);
        this.toolbar.setTitleTextColor(Color.WHITE);
    }

    protected void showToast(String message) {
        // The application context keeps the toast independent of this activity's lifetime.
        Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
    }

    protected int getColorCompat(int color) {
        return ContextCompat.getColor(getApplicationContext(), color);
    }

    /**
     * Needs a support action bar already set, as setupToolbar does. Otherwise getSupportActionBar
     * returns null.
     */
    public void setTitle(CharSequence title) {
        getSupportActionBar().setTitle(title);
    }

    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    public View onCreateView(View view, String str, Context context, AttributeSet attributeSet) {
        return super.onCreateView(view, str, context, attributeSet);
    }

    public View onCreateView(String name, Context context, AttributeSet attrs) {
        return super.onCreateView(name, context, attrs);
    }

    protected void onDestroy() {
        super.onDestroy();
        // Each lifecycle call is forwarded only when adView is non-null.
        if (this.adView != null) {
            this.adView.destroy();
        }
    }

    protected void onPause() {
        super.onPause();
        if (this.adView != null) {
            this.adView.pause();
        }
    }

    protected void onResume() {
        super.onResume();
        if (this.adView != null) {
            this.adView.resume();
        }
    }
}
