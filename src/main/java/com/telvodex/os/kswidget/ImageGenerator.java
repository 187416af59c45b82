/*
 * Renders text strings into ARGB_4444 bitmaps using fonts loaded from the app's assets, falling
 * back to system typefaces when loading fails. convertToImgPlane draws one line in a given color
 * at a fixed size. convertToImg lays out up to two lines, using a bold reference height for the
 * image height and aligning each line within the wider line's width. extendTo pads a bitmap
 * horizontally using the same alignment codes.
 */
package com.telvodex.os.kswidget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;

public class ImageGenerator {

	public final static int ALIGN_CENTER = 0;
	public final static int ALIGN_LEFT = 1;
	public final static int ALIGN_RIGHT = 2;

	public final static int textSize = 50;
	public final static int textSizeSmall = 40;
	public final static int textSizeSmallest = 30;
	
	static Bitmap extendTo(Bitmap bmp, int size) {
		return extendTo(bmp, size, ALIGN_CENTER);
	}

	/**
	 * Draws the source into a new bitmap of width size and the source height; centering a 150-wide
	 * source in 200 gives x = (200-150)/2 = 25. A size below the source width gives a negative
	 * offset, and the edges are clipped.
	 */
	static Bitmap extendTo(Bitmap bmp, int size, int align) {
		Bitmap btm = Bitmap.createBitmap(size, bmp.getHeight(), Bitmap.Config.ARGB_4444);
		Canvas cnv = new Canvas(btm);
		if (align == ALIGN_RIGHT) {
			cnv.drawBitmap(bmp, size - bmp.getWidth(), 0, null);
		} else if (align == ALIGN_LEFT) {
			cnv.drawBitmap(bmp, 0, 0, null);
		} else {
			cnv.drawBitmap(bmp,(size - bmp.getWidth()) / 2, 0, null);
		}

		return btm;
	}

	static Bitmap convertToImgPlane(Context c, String s, int color) {
		Typeface tRegular = null;
		try {
			// createFromAsset throws when the asset cannot be read; the catch leaves tRegular
			// null, so the Paint keeps its default typeface.
			tRegular = Typeface.createFromAsset(c.getAssets(),
					"www/fonts/2CDFD3_2_0.ttf");
		} catch (Throwable t) {
			// fall back to the default typeface
		}

		Paint paint = new Paint();
		paint.setAntiAlias(true);
		paint.setSubpixelText(true);

		if (tRegular != null) {
			paint.setTypeface(tRegular);
		}

		paint.setColor(color);
		paint.setTextSize(textSize);

		Rect bounds = new Rect();
		paint.getTextBounds(s, 0, s.length(), bounds);

		// Bounds cover only the ink, so 5 pixels of width and 2 of height are added as margin.
		// Drawing at y = -bounds.top puts the glyph tops on the first row, because top is negative
		// above the baseline.
		Bitmap btmText = Bitmap.createBitmap(bounds.width()+5, bounds.height()+2,
				Bitmap.Config.ARGB_4444);
		Canvas cnvText = new Canvas(btmText);
		cnvText.drawText(s, 0, -bounds.top, paint);
		return btmText;
	}

	/**
	 * Returns null for a null or empty string, and draws only the first two newline-separated
	 * lines. Text starting with "-" is black; anything else is white. With sizeControl, a first
	 * line over 6 characters shrinks from 75 to 60. The second line then uses the regular font at
	 * 60, or 45 when it is over 6 characters. Without sizeControl, the second line is bold at 75.
	 */
	static Bitmap convertToImg(Context c, String s, int align, boolean colorControl, boolean sizeControl) {
		Bitmap btmText = null;
		Typeface tRegular = null;
		Typeface tBold = null;
		int localTextSize = 75;
		int localTextSizeSmall = 60;
		int localTextSizeSmallest = 45;

		try {
			// Both fonts share one try, so if bold fails after regular loads, tRegular is kept and
			// only bold falls back.
			tRegular = Typeface.createFromAsset(c.getAssets(),
					"www/fonts/2CDFD3_2_0.ttf");
			tBold = Typeface.createFromAsset(c.getAssets(),
					"www/fonts/2CDFD3_6_0.ttf");
		} catch (Throwable t) {
			// fall back to the default typefaces
		}

		if (s != null && s.length() != 0) {
			String[] strArray;
			strArray = s.split("\n");
			// Conversion happens before measuring, so the widths and the length check below apply
			// to the converted text.
			strArray[0] = FormatHelper.point2Comma(strArray[0],c);

			// paint2 only measures the first line in bold at 75; its height is the reference line
			// height whatever sizeControl is.
			Paint paint2 = new Paint();
			paint2.setAntiAlias(true);
			paint2.setSubpixelText(true);
			if (tBold != null) {
				paint2.setTypeface(tBold);
			} else {
				paint2.setTypeface(Typeface.create(Typeface.DEFAULT,
						Typeface.BOLD));
			}

			paint2.setTextSize(localTextSize);

			Paint paint = new Paint();
			paint.setAntiAlias(true);
			paint.setSubpixelText(true);

			if (tBold != null) {
				paint.setTypeface(tBold);
			} else {
				paint.setTypeface(Typeface.create(Typeface.DEFAULT,
						Typeface.BOLD));

			}

			int color;
			if (s.startsWith("-")) {
				paint.setColor(Color.BLACK);
				color = Color.BLACK;
			} else {
				paint.setColor(Color.WHITE);
				color = Color.WHITE;
			}

			if (strArray[0].length() > 6 && sizeControl) {
				paint.setTextSize(localTextSizeSmall);
			} else {
				paint.setTextSize(localTextSize);
			}




			Paint paint3 = new Paint();
			paint3.setAntiAlias(true);
			paint3.setSubpixelText(true);

			if (sizeControl) {
				if (tRegular != null) {
					paint3.setTypeface(tRegular);
				} else {
					paint3.setTypeface(Typeface.create(Typeface.DEFAULT,
							Typeface.NORMAL));
				}
			} else {
				if (tBold != null) {
					paint3.setTypeface(tBold);
				} else {
					paint3.setTypeface(Typeface.create(Typeface.DEFAULT,
							Typeface.BOLD));
				}
			}
			paint3.setColor(color);

			if (sizeControl) {				
				if (strArray.length > 1 && strArray[1].length() > 6) {
					paint3.setTextSize(localTextSizeSmallest);
				} else {
					paint3.setTextSize(localTextSizeSmall);
				}
			} else {
				paint3.setTextSize(localTextSize);
			}

			Rect bounds = new Rect();
			Rect bounds2 = new Rect();
			Rect bounds3 = new Rect();
			Rect bounds4 = new Rect();
			if (strArray[0] != null) {
				paint.getTextBounds(strArray[0], 0, strArray[0].length(), bounds4);
				paint2.getTextBounds(strArray[0], 0, strArray[0].length(), bounds2);
			}
			if (strArray.length > 1 && strArray[1] != null) {
				paint3.getTextBounds(strArray[1], 0, strArray[1].length(), bounds3);
			}

			bounds4.right+=2;
			bounds3.right+=1;

			bounds.right = bounds4.width() > bounds3.width() ? bounds4
					.width() : bounds3.width();
			// Two and a half reference heights: a reference of 40 gives a 100-pixel-tall bitmap.
			bounds.bottom = bounds2.height()*2+ bounds2.height()/2;

			btmText = Bitmap.createBitmap(bounds.width(), bounds.height(),
					Bitmap.Config.ARGB_4444);
			Canvas cnvText = new Canvas(btmText);

			boolean addShadow = false;
			if (strArray[0] != null) {
				if (addShadow) {
					paint.setColor(Color.BLACK);
					paint.setAlpha(128);
					cnvText.drawText(strArray[0],
							getPositionWithAlign(bounds4.width(),
									bounds.width(), align) - bounds4.left + 2, bounds2.height()-(bounds2.height()-bounds4.height())/2+2, paint);
				}
				// setColor sets alpha along with RGB, so the text is drawn with the color's own
				// alpha, not 0.
				paint.setAlpha(0);
				paint.setColor(color);
				// Centers the ink in the reference line: a reference of 40 and ink of 30 put the
				// baseline at 40 - (40-30)/2 = 35. Subtracting bounds4.left cancels the left
				// bearing.
				cnvText.drawText(strArray[0],
						getPositionWithAlign(bounds4.width(), bounds.width(),
								align)-bounds4.left, bounds2.height()-(bounds2.height()-bounds4.height())/2, paint);
			}
			if (strArray.length > 1 && strArray[1] != null) {

				if (addShadow) {
					paint3.setColor(Color.BLACK);
					paint3.setAlpha(128);
					cnvText.drawText(strArray[1],
							getPositionWithAlign(bounds3.width(),
									bounds.width(), align) - bounds3.left +1, bounds.height()-(bounds2.height()-bounds3.height())/2+1, paint3);
				}
				paint3.setAlpha(0);
				paint3.setColor(color);
				// The second baseline is measured up from the bitmap bottom by half the gap
				// between the reference and this line's ink height.
				cnvText.drawText(strArray[1],
						getPositionWithAlign(bounds3.width(), bounds.width(),
								align) - bounds3.left, bounds.height()-(bounds2.height()-bounds3.height())/2, paint3);
			}
		}

		return btmText;
	}

	/**
	 * Centering uses integer division: maxLen 121 and textLen 80 give 20.
	 */
	private static float getPositionWithAlign(int textLen, int maxLen, int align) {
		if (align == ALIGN_RIGHT) {
			return maxLen - textLen;
		} else if (align == ALIGN_LEFT) {
			return 0;
		} else {
			return (maxLen - textLen) / 2;
		}

	}
}
