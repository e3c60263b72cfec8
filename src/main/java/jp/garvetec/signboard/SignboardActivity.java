/*
 * Draws a message from the launching Intent into a bitmap and scrolls it across the screen as a
 * signboard. onCreate inflates the layout, then animation reads the speed, sleep, message, color
 * and size extras, falling back to resource values when they are absent. It sizes a font from the
 * display height, draws the text once, and moves the ImageView holding it with an endlessly
 * repeating linear translation.
 */
package jp.garvetec.signboard;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.Display;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;

public class SignboardActivity extends Activity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.signboard);
        animation();
	}
	private void animation() {
		Resources res = getResources();
		int defaultLimit = getResources().getInteger(R.integer.speed_limit);
		Intent intent = getIntent();
		int defaultSpeed = getResources().getInteger(R.integer.speed_default);
		int speed = intent.getIntExtra("SPEED", defaultSpeed);
		boolean sleep = intent.getBooleanExtra("SLEEP", false);
		if (sleep) {
			// スリープしない
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		} else {
			// スリープする
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		}
		String text = intent.getStringExtra("MESSAGE"); 
		if (text == null || text.isEmpty()) {
			text = res.getString(R.string.default_message);
		}
		String color = intent.getStringExtra("COLOR"); 
		if (color == null) {
			color = res.getString(R.string.WHITE);
		}
		String size = intent.getStringExtra("SIZE");
		if (size == null) {
			size = res.getString(R.string.MEDIUM);			
		}
		// The screen height is divided by adj, so a smaller divisor gives taller text: on a 1920
		// px display, LARGE (1.1) gives dH 1745 and SMALL (1.9) gives 1011.
		double adj = 1.5;

		if (size.equals(res.getString(R.string.SMALL))) {
			adj = 1.9;
		}
		if (size.equals(res.getString(R.string.MEDIUM))) {
			adj = 1.5;
		}
		if (size.equals(res.getString(R.string.LARGE))) {
			adj = 1.1;
		}
		float scale = getBaseContext().getResources().getDisplayMetrics().density;  
		Display dpy = getWindowManager().getDefaultDisplay();
		int dW = dpy.getWidth();
		int dH = (int) (dpy.getHeight() / adj + 0.5);
		// The text size is dH divided by density, rounded; for example, dH 1280 at density 2.0
		// gives 640.
		int fontSize = (int) (dH / scale + 0.5f);
		Paint p = new Paint();
		p.setAntiAlias(true);
		p.setColor(Color.parseColor(color));
		p.setTextSize(fontSize);
		Rect textBounds = new Rect();
		p.getTextBounds(text, 0, text.length(), textBounds);

		Paint.FontMetrics fontMetrics = p.getFontMetrics();
		int textWidth = (int) p.measureText(text);
		float textAscent = fontMetrics.ascent;
		float textDescent = fontMetrics.descent;
		// しきい値
		final int MAX_TEXTURE_SIZE = 4096;
		// 幅がしきい値に収まるまでフォントサイズを小さくする
		while (textWidth > MAX_TEXTURE_SIZE) {
			p.setTextSize(fontSize);
			fontMetrics = p.getFontMetrics();
			textWidth = (int) p.measureText(text);
			textAscent = fontMetrics.ascent;
			textDescent = fontMetrics.descent;
			fontSize -= 1;
		}
		// The span from top to bottom covers every glyph of the font, not only this text.
		int textHeight = (int) (Math.abs(fontMetrics.top) + fontMetrics.bottom);
		final Bitmap textBmp = Bitmap.createBitmap(textWidth, textHeight, Config.RGB_565);
		Canvas c = new Canvas(textBmp);
		// This baseline centres the ascent-to-descent band vertically in the bitmap.
		c.drawText(text, 0, textHeight/2 - (textAscent + textDescent) / 2, p);
		final ImageView iv = findViewById(R.id.iv);
		// This is the bitmap width scaled to the display height, keeping the aspect ratio; for
		// example, a 3000x600 bitmap with dH 1200 gives 6000. It is raised to at least the screen
		// width.
		int cW = textWidth * dH / textHeight;
		if (dW > cW) cW = dW;
		iv.setLayoutParams(new LinearLayout.LayoutParams(cW, dH));
		iv.setImageBitmap(textBmp);
		iv.setScaleType(ScaleType.FIT_CENTER);
		// This inverts speed: with a limit of 10, speed 10 gives 1 (2 s per pass) and speed 1
		// gives 10 (20 s). Speeds below 1 or above the limit leave speedRev not positive, so the
		// text stays still.
		int speedRev = defaultLimit - speed + 1;
		if (speedRev > defaultLimit) {
			speedRev = 0;
		}
		if (speedRev > 0) {
			// The text starts just past the right edge and ends fully past the left edge, after a
			// 1 s delay.
			TranslateAnimation anim = new TranslateAnimation(dW, -cW, 0, 0);
			anim.setRepeatCount(Animation.INFINITE);
			anim.setDuration(speedRev * 2000);
			anim.setInterpolator(new LinearInterpolator());
			anim.setStartOffset(1000);
			anim.setFillAfter(false);
			iv.startAnimation(anim);
		}

	}
	@Override
	public void onDestroy() {
		super.onDestroy();
	}
}
