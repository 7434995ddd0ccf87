// Small stand-in for MPAndroidChart 2.x's com.github.mikephil.charting.charts.LineChart, written
// for this app; covers only the members the app calls. A View that draws its data sets as lines
// (points, optional fill below) over their x labels, with a value axis and the description text.
package com.github.mikephil.charting.charts;

import android.animation.ValueAnimator;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.List;

public class LineChart extends View {

    private static final int Y_TICKS = 5;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float dp;
    private LineData data;
    private String description = "";
    /** Animation phases: the share of entries drawn (x) and of each value's height (y). */
    private float phaseX = 1f, phaseY = 1f;

    public LineChart(Context context) {
        this(context, null);
    }

    public LineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
        dp = getResources().getDisplayMetrics().density;
    }

    public void setData(LineData data) {
        this.data = data;
        invalidate();
    }

    public void setDescription(String description) {
        this.description = description != null ? description : "";
        invalidate();
    }

    /** Reveals the entries from left to right over durationMillis. */
    public void animateX(int durationMillis) {
        animatePhase(durationMillis, true);
    }

    /** Grows the values from the base line over durationMillis. */
    public void animateY(int durationMillis) {
        animatePhase(durationMillis, false);
    }

    private void animatePhase(int durationMillis, final boolean x) {
        ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(durationMillis);
        animator.addUpdateListener(a -> {
            float value = (Float) a.getAnimatedValue();
            if (x) phaseX = value; else phaseY = value;
            invalidate();
        });
        if (x) phaseX = 0f; else phaseY = 0f;
        animator.start();
    }

    /**
     * Draws the chart on a bitmap and stores it in the gallery (MediaStore images) as a JPEG of the
     * given quality (0-100) named fileName. Returns whether it was stored.
     */
    public boolean saveToGallery(String fileName, int quality) {
        if (getWidth() <= 0 || getHeight() <= 0) return false;
        Bitmap bitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE); // JPEG has no transparency
        draw(canvas);

        String name = fileName.endsWith(".jpg") ? fileName : fileName + ".jpg";
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.TITLE, fileName);
        values.put(MediaStore.Images.Media.DISPLAY_NAME, name);
        values.put(MediaStore.Images.Media.DESCRIPTION, description);
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
        values.put(MediaStore.Images.Media.DATE_ADDED, System.currentTimeMillis() / 1000);
        ContentResolver resolver = getContext().getContentResolver();
        Uri uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        if (uri == null) return false;
        boolean saved;
        try (OutputStream out = openImageStream(resolver, uri)) {
            saved = out != null && bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
        } catch (IOException e) {
            saved = false;
        } finally {
            bitmap.recycle();
        }
        if (!saved) resolver.delete(uri, null, null);
        return saved;
    }

    /** Writes straight to the file the gallery entry names, where it names one and it can. */
    private static OutputStream openImageStream(ContentResolver resolver, Uri uri) throws IOException {
        String path = null;
        try (Cursor c = resolver.query(uri, new String[] {MediaStore.Images.Media.DATA}, null, null, null)) {
            if (c != null && c.moveToFirst()) path = c.getString(0);
        } catch (RuntimeException e) {
            path = null; // the entry's file path is not readable: go through the resolver
        }
        if (path == null) return resolver.openOutputStream(uri);
        File file = new File(path);
        File dir = file.getParentFile();
        if (dir != null) dir.mkdirs();
        return new FileOutputStream(file);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float textSize = 10 * dp;
        paint.setTextSize(textSize);
        paint.setStyle(Paint.Style.FILL);
        float left = getPaddingLeft() + 6 * dp;
        float top = getPaddingTop() + 10 * dp;
        float right = getWidth() - getPaddingRight() - 12 * dp;
        float bottom = getHeight() - getPaddingBottom() - 6 * dp;

        if (!description.isEmpty()) {
            paint.setColor(Color.BLACK);
            paint.setTextAlign(Paint.Align.RIGHT);
            canvas.drawText(description, right, bottom, paint);
            bottom -= textSize + 6 * dp;
        }
        if (data == null) return;

        // Value range: from 0 (or the lowest value, if below 0) up to the highest value.
        List<String> xVals = data.getXVals();
        float min = 0f, max = 0f;
        int lastX = xVals.size() - 1;
        for (ILineDataSet set : data.getDataSets()) {
            for (int i = 0; i < set.getEntryCount(); i++) {
                Entry e = set.getEntryForIndex(i);
                min = Math.min(min, e.getVal());
                max = Math.max(max, e.getVal());
                lastX = Math.max(lastX, e.getXIndex());
            }
        }
        if (max <= min) max = min + 1f;

        // Value axis: about Y_TICKS steps of 1, 2 or 5 times a power of ten.
        float raw = (max - min) / Y_TICKS;
        float magnitude = (float) Math.pow(10, Math.floor(Math.log10(raw)));
        float step = raw <= magnitude ? magnitude : raw <= 2 * magnitude ? 2 * magnitude
                : raw <= 5 * magnitude ? 5 * magnitude : 10 * magnitude;
        min = (float) Math.floor(min / step) * step;
        int ticks = Math.max(1, (int) Math.ceil((max - min) / step - 1e-4f));
        max = min + ticks * step;
        String format = "%." + Math.max(0, (int) -Math.floor(Math.log10(step))) + "f";
        String[] yLabels = new String[ticks + 1];
        float yLabelWidth = 0f;
        for (int i = 0; i <= ticks; i++) {
            yLabels[i] = String.format(format, min + step * i);
            yLabelWidth = Math.max(yLabelWidth, paint.measureText(yLabels[i]));
        }
        float xLabelWidth = 0f;
        for (String s : xVals) xLabelWidth = Math.max(xLabelWidth, paint.measureText(String.valueOf(s)));
        // Room for the value labels on the left, and for half an x label at each end.
        left += Math.max(yLabelWidth + 4 * dp, xLabelWidth / 2);
        right -= xLabelWidth / 2;
        float labelBaseline = bottom;
        bottom -= textSize + 4 * dp;
        if (right <= left || bottom <= top) return;

        final float l = left, r = right, b = bottom, t = top, lo = min, hi = max;
        final int n = lastX;
        XMap xPix = i -> n <= 0 ? (l + r) / 2 : l + (r - l) * i / n;
        YMap yPix = v -> b - (b - t) * (v - lo) / (hi - lo);

        // Grid, value labels and axes.
        paint.setStrokeWidth(dp);
        paint.setTextAlign(Paint.Align.RIGHT);
        for (int i = 0; i <= ticks; i++) {
            float y = yPix.y(min + step * i);
            paint.setColor(Color.LTGRAY);
            canvas.drawLine(left, y, right, y, paint);
            paint.setColor(Color.DKGRAY);
            canvas.drawText(yLabels[i], left - 4 * dp, y + textSize / 3, paint);
        }
        paint.setColor(Color.GRAY);
        canvas.drawLine(left, top, left, bottom, paint);
        canvas.drawLine(left, bottom, right, bottom, paint);

        // X labels, skipping some where they would overlap.
        paint.setColor(Color.DKGRAY);
        paint.setTextAlign(Paint.Align.CENTER);
        float spacing = n <= 0 ? Float.MAX_VALUE : (right - left) / n;
        int every = Math.max(1, (int) Math.ceil((xLabelWidth + 6 * dp) / spacing));
        for (int i = 0; i < xVals.size(); i += every) {
            canvas.drawText(String.valueOf(xVals.get(i)), xPix.x(i), labelBaseline, paint);
        }

        // Data sets: fill, line segments and points, each in the set's colours.
        for (ILineDataSet set : data.getDataSets()) {
            int count = (int) Math.ceil(set.getEntryCount() * phaseX);
            if (count == 0) continue;
            float[] xs = new float[count], ys = new float[count];
            for (int i = 0; i < count; i++) {
                Entry e = set.getEntryForIndex(i);
                xs[i] = xPix.x(e.getXIndex());
                ys[i] = yPix.y(e.getVal() * phaseY);
            }
            if (set.isDrawFilledEnabled() && count > 1) {
                Path fill = new Path();
                fill.moveTo(xs[0], bottom);
                for (int i = 0; i < count; i++) fill.lineTo(xs[i], ys[i]);
                fill.lineTo(xs[count - 1], bottom);
                fill.close();
                paint.setStyle(Paint.Style.FILL);
                paint.setColor((set.getColor(0) & 0x00FFFFFF) | 0x55000000);
                canvas.drawPath(fill, paint);
            }
            paint.setStrokeWidth(2 * dp);
            for (int i = 1; i < count; i++) {
                paint.setColor(set.getColor(i - 1));
                canvas.drawLine(xs[i - 1], ys[i - 1], xs[i], ys[i], paint);
            }
            paint.setStyle(Paint.Style.FILL);
            for (int i = 0; i < count; i++) {
                paint.setColor(set.getColor(i));
                canvas.drawCircle(xs[i], ys[i], 3.5f * dp, paint);
            }
        }
    }

    private interface XMap {
        float x(int index);
    }

    private interface YMap {
        float y(float value);
    }
}
