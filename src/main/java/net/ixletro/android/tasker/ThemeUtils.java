/*
 * Builds gradient drawables and bitmaps from colour preferences and applies them to a window's
 * views. applyThemeToActivity and applyThemeToDialog initialise density, then applyWindowTheme
 * finds views by id and styles the back, header, footers, side button columns, argument rows and
 * dialog content. It then makes the window background transparent and dims what lies behind. Most
 * drawables come from getGradientDrawable, which takes the gradient's line from directionVectors
 * and the rounded corners from cornerMasks, both indexed by enum ordinal. getRoundRectDrawable
 * falls back to a solid colour on OutOfMemoryError, and setBackground skips null views and
 * drawables.
 */
package net.ixletro.android.tasker;

import android.app.Activity;
import android.app.Dialog;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Shader;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

public final class ThemeUtils
{
    /**
     * bottom_row_buttons gets a gradient band between 40 and 52 dp; empty_footer gets a 10 dp
     * bottom-to-top gradient.
     */
    private static final int[] footerIds =
    {
        R.id.bottom_row_buttons,
        R.id.empty_footer
    };

    // start x, start y, end x, end y as fractions of the gradient size
    private static final int[][] directionVectors =
    {
        {0, 0, 1, 0},
        {1, 0, 0, 0},
        {0, 0, 0, 1},
        {0, 1, 0, 0},
        {0, 0, 1, 1}
    };

    // top left, top right, bottom right, bottom left
    private static final int[][] cornerMasks =
    {
        {1, 1, 1, 1},      // all
        {1, 0, 0, 1},      // left
        {0, 1, 1, 0},      // right
        {1, 1, 0, 0},      // top
        {0, 0, 1, 1},      // bottom
        {0, 0, 0, 0}       // none
    };

    /**
     * Each of these rows found in the window gets the square-cornered list item gradient.
     */
    private static final int[] rowLayoutIds =
    {
        R.id.arg1_layout,
        R.id.arg2_layout,
        R.id.arg3_layout,
        R.id.arg4_layout,
        R.id.arg5_layout,
        R.id.arg6_layout,
        R.id.arg7_layout,
        R.id.filter1_layout,
        R.id.filter2_layout,
        R.id.invert_layout,
        R.id.label_layout,
        R.id.condition_layout,
        R.id.continue_on_error_layout,
        R.id.abort_layout,
        R.id.pri_layout,
        R.id.list_builder_layout
    };

    /**
     * Delegates to TaskerUtils.scaleToDensity; both applyTheme entry points call
     * TaskerUtils.initDensity before applyWindowTheme scales anything.
     */
    public static int scaleDp(int i) 
    {
        return TaskerUtils.scaleToDensity(i); 
    }

    /**
     * Multiplies red, green and blue by newMax/max and keeps alpha, truncating each product to
     * int. Example: 0xffdddddd with 100 and 20 gives 221 * 0.2 = 44.2, so 44 per channel,
     * 0xff2c2c2c.
     */
    private static int scaleColor(int colour, int max, int newMax)
    {
        int aa = Color.alpha(colour);
        int rr = Color.red(colour);
        int gg = Color.green(colour);
        int bb = Color.blue(colour);

        float coeff = (float)newMax / (float)max;

        // alpha is left as it is
        aa *= 1.0f;
        rr *= coeff;
        gg *= coeff;
        bb *= coeff;

        return Color.argb(aa, rr, gg, bb);
    }

    /**
     * Draws a filled triangle whose apex points toward gs. xd is dpY scaled and yd is dpX scaled.
     * Top and Bottom give a bitmap yd wide and xd tall, with the apex centred on its top or bottom
     * edge. Left and Right give one xd wide and yd tall, with the apex centred on its left or
     * right edge. Any other side gives a yd square whose path collapses to a point, so nothing is
     * drawn.
     */
    public static Bitmap createTriangleBitmap(SharedPreferences prefs, int dpX, int dpY, GradientSide gs)
    {
        int xd = scaleDp(dpY);
        int yd = scaleDp(dpX);

        int bmX;
        int bmY;
        int vx0, vx1, vx2;
        int vy0, vy1, vy2;

        switch (gs)
        {
        case Top:
        {
            // Example with xd = 10 and yd = 20: vertices (10,0), (20,10) and (0,10) in a 20 by 10
            // bitmap, an upward triangle.
            vx0 = yd/2;
            vy0 = 0;
            vx1 = yd;
            vy1 = xd;
            vx2 = 0;
            vy2 = xd;

            bmX = yd;
            bmY = xd;
            break;
        }
        case Bottom:
        {
            vx0 = yd/2;
            vy0 = xd;
            vx1 = yd;
            vy1 = 0;
            vx2 = 0;
            vy2 = 0;

            bmX = yd;
            bmY = xd;
            break;
        }
        case Right:
        {
            vx0 = xd;
            vy0 = yd/2;
            vx1 = 0;
            vy1 = 0;
            vx2 = 0;
            vy2 = yd;

            bmX = xd;
            bmY = yd;
            break;
        }
        case Left:
        {
            vx0 = 0;
            vy0 = yd/2;
            vx1 = xd;
            vy1 = 0;
            vx2 = xd;
            vy2 = yd;

            bmX = xd;
            bmY = yd;
            break;
        }
        default:
        {
            bmX = yd;
            bmY = yd;
            vx0 = vx1 = vx2 = vy0 = vy1 = vy2 = 0;
        }
        }

        int startColour = prefs.getInt("headerFooterStartColour", 0xff999999);
        int endColour   = prefs.getInt("headerFooterEndColour", 0xffdddddd);
        // The gradient runs down from endColour at y = 0 to startColour at y = xd/2 and is clamped
        // below. It is vertical for every side, so Left and Right triangles also shade top to
        // bottom.
        Shader gradient = new LinearGradient(xd/2, 0, xd/2, xd/2, endColour, startColour, Shader.TileMode.CLAMP);

        Bitmap bm = BitmapLoader.createBitmap(bmX, bmY);

        // The error is only logged, so callers must handle a null bitmap.
        if (bm == null)
            Logger.error("UITHeme", "getTriangleBitmap: null");
        else
        {
            Canvas c = new Canvas(bm);

            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setShader(gradient);
            paint.setStyle(Paint.Style.FILL);

            Path path = new Path();
            // The path closes back at the apex; for a single triangle, even-odd fill covers its
            // whole interior.
            path.setFillType(Path.FillType.EVEN_ODD);
            path.moveTo(vx0, vy0);
            path.lineTo(vx1, vy1);
            path.lineTo(vx2, vy2);
            path.lineTo(vx0, vy0);
            path.close();

            c.drawPath(path, paint);
        }
        return bm;
    }

    public static Drawable getTopDrawable(int startColour, int endColour)
    {
        // Top corners rounded; the colour changes over the first 8 dp and stays endColour below
        // that.
        return getGradientDrawable(GradientSide.Top, GradientDirection2.TopBottom, 
                                   startColour, endColour, 
                                   Shader.TileMode.CLAMP,
                                   scaleDp(8));
    }

    public static Drawable getListItemDrawable(SharedPreferences prefs)
    {
        // All four corners rounded, unlike applyListItemBackground, which rounds none.
        return getSideListItemDrawable(prefs, GradientSide.All);
    }

    /**
     * Picks colours by tab state, then a drawable by focus. Current keeps the header and footer
     * colours and swaps them when unfocused. Selected uses a fixed pair. Pressed and every other
     * state scale both colours to 20% or 60% and swap them.
     */
    public static Drawable getStateDrawable(SharedPreferences prefs, 
                                            boolean framed_, 
                                            boolean focused,
                                            TabState tabState)
    {
        int startColour = prefs.getInt("headerFooterStartColour", 0xff999999);
        int endColour   = prefs.getInt("headerFooterEndColour", 0xffdddddd);

        switch (tabState)
        {
            case Current:
            {
                if (!focused)
                {
                    // swap so that non gradient is at bottom
                    int t = startColour;
                    startColour = endColour;
                    endColour = t;
                }
                break;
            }
            case Selected:
            {
                startColour = 0xffffa500;
                endColour   = 0xffdd9900;
                break;
            }
            case Pressed:
            {
                // darken and swap
                int var = 20;
                // Example with the defaults: 0xff999999 becomes 0xff1e1e1e (153 * 0.2 = 30.6,
                // truncated) and 0xffdddddd becomes 0xff2c2c2c, so start is 0xff2c2c2c and end is
                // 0xff1e1e1e.
                int scaledStart = scaleColor(startColour, 100, var);
                startColour = scaleColor(endColour, 100, var);
                endColour = scaledStart;
                break;
            }
            default:
            {
                // darken and swap
                int var = 60;
                int scaledStart = scaleColor(startColour, 100, var);
                startColour = scaleColor(endColour, 100, var);
                endColour = scaledStart;
            }
        }

        // A framed tab gets the same colour at both ends, so its gradient is flat.
        if (framed_) startColour = endColour;

        // Colours are passed end first, so the drawn gradient begins at endColour. Focused tabs
        // get the square 30 dp mirrored gradient, and others the top-rounded 10 dp one.
        return focused ? 
               getMirroredGradientDrawable(endColour, startColour)
          : 
               getTopEdgeDrawable(endColour, startColour);
    }

    /**
     * List item colours, top to bottom over 100 dp, with corners chosen by gradientSide.
     */
    private static Drawable getSideListItemDrawable(SharedPreferences prefs, GradientSide gradientSide)
    {
        int startColour = prefs.getInt("listItemStartColour", 0xff393973);
        int endColour   = prefs.getInt("listItemEndColour", 0xff8585b5);

        return getGradientDrawable(gradientSide, GradientDirection2.TopBottom, 
                                   startColour, endColour, 
                                   Shader.TileMode.CLAMP,
                                   scaleDp(100));

    }


    /**
     * endColour doubles as the solid fallback if memory runs out while the shape is built.
     */
    private static Drawable getGradientDrawable(GradientSide gradientSide, GradientDirection2 gradientDirection, 
                                                int startColour,       int endColour, 
                                                Shader.TileMode tileMode,
                                                int size)
    {
        // return round rect shape with gradient

        int[] vector = directionVectors[gradientDirection.ordinal()];

        // Example: TopBottom with size 30 runs from (0,0) to (0,30), and TopLeftBottomRight from
        // (0,0) to (30,30). Rows follow GradientDirection2 ordinals, so reordering that enum
        // changes every gradient.
        Shader shader = new LinearGradient(
                            vector[0]*size, vector[1]*size, 
                            vector[2]*size, vector[3]*size, 
                            startColour, endColour, 
                            tileMode);

        return getRoundRectDrawable(gradientSide, endColour, shader);
    }


    /**
     * On OutOfMemoryError it logs, requests garbage collection and tries a plain ColorDrawable of
     * fallback. It returns null if that also fails, and setBackground ignores null.
     */
    private static Drawable getRoundRectDrawable(GradientSide gradientSide, int fallback, Shader shader)
    {
        RoundRectShape roundRectShape = null;
        Drawable drawable = null;
        try
        {
            // Rows follow GradientSide ordinals; each 1 becomes a 9 pixel radius that is not
            // scaled by density.
            int[] cornerMask = cornerMasks[gradientSide.ordinal()];

            final int unit = 9;

            // The eight radii are x and y pairs for top left, top right, bottom right and bottom
            // left, so Left rounds only the top left and bottom left corners. Null inset and inner
            // radii make a filled shape.
            roundRectShape = new RoundRectShape(
                new float[] 
                {
                    cornerMask[0]*unit, cornerMask[0]*unit, cornerMask[1]*unit, cornerMask[1]*unit, 
                    cornerMask[2]*unit, cornerMask[2]*unit, cornerMask[3]*unit, cornerMask[3]*unit
                }, 
                null, null);

            ShapeDrawable shapeDrawable = new ShapeDrawable(roundRectShape);
            drawable = shapeDrawable;

            {
                Paint paint = new Paint();

                paint.setShader(shader);

                // Paint.set copies every setting of the fresh paint, shader included, into the
                // drawable's own paint.
                shapeDrawable.getPaint().set(paint);
            }
        }
        catch (java.lang.OutOfMemoryError e)
        {
            Logger.error("UITHeme", "getRoundRectDrawable: " + e.getMessage());
            System.gc();
            try
            {
                drawable = new ColorDrawable(fallback);
            }
            catch (java.lang.OutOfMemoryError e2) 
            {
                drawable = null;
            }
        }

        return drawable;
    }

    public static void applyThemeToActivity(Activity activity)
    {
        // Density is initialised before applyWindowTheme, whose sizes all go through scaleDp.
        TaskerUtils.initDensity(activity);
        applyWindowTheme(activity.getWindow(), TaskerUtils.getMainPrefs(activity));
    }

    public static void applyThemeToDialog(Dialog dialog)
    {
        // Same as for activities, using the dialog's context for both density and preferences.
        TaskerUtils.initDensity(dialog.getContext());
        applyWindowTheme(dialog.getWindow(), TaskerUtils.getMainPrefs(dialog.getContext()));
    }

    public static void applyListItemBackground(SharedPreferences prefs, View v)  
    {
        // Square-cornered list item gradient; setBackground skips a null view.
        setBackground(v, getSideListItemDrawable(prefs, GradientSide.None));
    }

    /**
     * Styles only one view: the framed content view if present, keeping the colours' alpha,
     * otherwise the plain one with alpha forced to 255. Example: the default start 0xf5222255
     * becomes 0xff222255 on the plain view.
     */
    public static void applyBackBackground(SharedPreferences prefs, View frameContentView, View plainContentView, int dpSize)
    {
        int startColour = prefs.getInt("backStartColour", 0xf5222255);
        int endColour   = prefs.getInt("backEndColour", 0xf5333366);

        if (frameContentView != null)
        {
            Drawable drawable = ThemeUtils.getGradientDrawable(GradientSide.None, GradientDirection2.TopBottom, 
                                                               startColour, endColour, 
                                                               Shader.TileMode.CLAMP, 
                                                               dpSize);
            setBackground(frameContentView, drawable);
        }
        else
        {
            Drawable drawable = ThemeUtils.getGradientDrawable(GradientSide.None, GradientDirection2.TopBottom, 
                                                               withFullAlpha(startColour), 
                                                               withFullAlpha(endColour), 
                                                               Shader.TileMode.CLAMP, 
                                                               dpSize);
            setBackground(plainContentView, drawable);
        }
    }

    public static void applyHeaderStyle(SharedPreferences prefs, 
                                        View header, View emptyHeader, View squareHeader,
                                        TextView headerTitle, TextView squareTitle)
    {
        // Only the first non-null view in this order gets a background; the square variants use
        // the flat footer drawable.
        if (header != null)
            setBackground(header, ThemeUtils.getHeaderDrawable(prefs));
        else if (emptyHeader != null)
            setBackground(emptyHeader, getTopDrawable(
                              prefs.getInt("headerFooterStartColour", 0xff999999),
                              prefs.getInt("headerFooterEndColour",   0xffdddddd)));
        else if (squareHeader != null)
            setBackground(squareHeader, getFooterDrawable(prefs));
        else if (headerTitle != null)
            setBackground(headerTitle, ThemeUtils.getHeaderDrawable(prefs));
        else if (squareTitle != null)
            setBackground(squareTitle, ThemeUtils.getFooterDrawable(prefs));

        // Text styling is chosen separately, so headerTitle gets styled even when header took the
        // background.
        if (headerTitle != null)
            applyHeaderText(prefs, headerTitle);
        else if (squareTitle != null)
            applyHeaderText(prefs, squareTitle);
    }

    public static void applyTextSize(SharedPreferences prefs, TextView t)  
    {
        // The stored integer becomes the text size, default 17, in scaled pixels as
        // TextView.setTextSize(float) takes them.
        t.setTextSize(prefs.getInt("pTs", 17));
    }

    public static void setBackground(View v, Drawable a)
    {
        // Null views or drawables are ignored, so callers need not check for absent layout parts
        // or failed drawables.
        if ((v != null) && (a != null))
            v.setBackgroundDrawable(a);
    }

    /**
     * Turns on dimming behind the window at the given amount. The float is compared exactly, so
     * repeated calls with 0.6 set nothing after the first.
     */
    public static void setDimAmount(Window w, float amount)
    {
        WindowManager.LayoutParams wmlp = w.getAttributes();

        // only hit window for change
        if ((wmlp.dimAmount != amount) || ((wmlp.flags & WindowManager.LayoutParams.FLAG_DIM_BEHIND) == 0))
        {
            wmlp.dimAmount = amount;
            wmlp.flags |= WindowManager.LayoutParams.FLAG_DIM_BEHIND;

            w.setAttributes(wmlp);
        }
    }

    /**
     * Finds each themed view through the window, so it must run after the content view is set;
     * views the layout lacks come back null and are skipped.
     */
    private static void applyWindowTheme(Window window, SharedPreferences prefs)
    {
            View contentView = window.findViewById(R.id.content);
            View solidContentView = window.findViewById(R.id.solid_content);
            // The back gradient spans 200 dp from top to bottom.
            applyBackBackground(prefs, contentView, solidContentView, scaleDp(200));


            applyHeaderStyle(prefs,
                             window.findViewById(R.id.header),
                             window.findViewById(R.id.empty_header),
                             window.findViewById(R.id.square_header),
                             (TextView)window.findViewById(R.id.title),
                             (TextView)window.findViewById(R.id.square_title));


            for (int footerId : footerIds) 
            {
                ViewGroup footerView = (ViewGroup)window.findViewById(footerId);

                Drawable drawable;
                // bottom_row_buttons: endColour down to 40 dp, blending to startColour at 52 dp
                // and clamped below, with the bottom corners rounded.
                if (footerId != R.id.empty_footer)
                {
                    int startColour = prefs.getInt("headerFooterStartColour", 0xff999999);
                    int endColour   = prefs.getInt("headerFooterEndColour",   0xffdddddd);
                    Shader shader = new LinearGradient(
                                            0,  scaleDp(40), 
                                            0,  scaleDp(52), 
                                            endColour, startColour, 
                                            Shader.TileMode.CLAMP);
                    drawable = getRoundRectDrawable(GradientSide.Bottom, endColour, shader);
                }
                else
                {
                    // BottomTop runs from (0, size) up to (0, 0), so startColour fills from 10 dp
                    // downward and blends to endColour at the top.
                    drawable = getGradientDrawable(GradientSide.Bottom, GradientDirection2.BottomTop, 
                                                   prefs.getInt("headerFooterStartColour", 0xff999999),   
                                                   prefs.getInt("headerFooterEndColour", 0xffdddddd), 
                                                   Shader.TileMode.CLAMP, 
                                                   scaleDp(10));
                }
                setBackground(footerView, drawable);
            }

            // Left button column: left corners rounded and a left-to-right gradient over 15 dp;
            // the right footer mirrors this with right corners over 12 dp.
            setBackground(window.findViewById(R.id.left_row_buttons), 
                          getGradientDrawable(GradientSide.Left, GradientDirection2.LeftRight, 
                                              prefs.getInt("headerFooterStartColour", 0xff999999),
                                              prefs.getInt("headerFooterEndColour", 0xffdddddd), 
                                              Shader.TileMode.CLAMP, 
                                              scaleDp(15)
                                              ));
            setBackground(window.findViewById(R.id.right_footer), 
                          getGradientDrawable(GradientSide.Right, GradientDirection2.RightLeft, 
                                              prefs.getInt("headerFooterStartColour", 0xff999999),
                                              prefs.getInt("headerFooterEndColour", 0xffdddddd), 
                                              Shader.TileMode.CLAMP, 
                                              scaleDp(12)
                                              ));


            for (int i = 0; i< rowLayoutIds.length; i++)
            {
                applyListItemBackground(prefs, (View)window.findViewById(rowLayoutIds[i]));
            }

            // Dialog content: a diagonal gradient to (100 dp, 100 dp) with square corners; its
            // default colours are not fully opaque.
            setBackground(window.findViewById(R.id.dialog_content), 
                          getGradientDrawable(GradientSide.None, GradientDirection2.TopLeftBottomRight, 
                                              prefs.getInt("dialogBackStartColour", 0xf5383882),
                                              prefs.getInt("dialogBackEndColour",   0xf5555599), 
                                              Shader.TileMode.CLAMP, 
                                              scaleDp(100)));

            // With a transparent window background, only the view backgrounds set above are
            // painted, over content dimmed at 0.6.
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            setDimAmount(window, 0.6f);

            View tabSeparator = window.findViewById(R.id.tab_separator);
            // The tab separator gets the flat header and footer end colour.
            if (tabSeparator != null)
                tabSeparator.setBackgroundColor(prefs.getInt("headerFooterEndColour", 0xffdddddd));

    }

    /**
     * Example: 0xf5333366 becomes 0xff333366.
     */
    private static int withFullAlpha(int colour)
    {
        return Color.argb(255, Color.red(colour), Color.green(colour), Color.blue(colour));
    }

    /**
     * MIRROR reflects the 30 dp gradient, start to end and back, so it repeats every 60 dp;
     * corners are square.
     */
    private static Drawable getMirroredGradientDrawable(int startColour, int endColour)
    {
        return getGradientDrawable(GradientSide.None, GradientDirection2.TopBottom, 
                                   startColour, endColour, 
                                   Shader.TileMode.MIRROR, 
                                   scaleDp(30));
    }

    public static Drawable getBackgroundDrawable(SharedPreferences prefs)
    {
        // The same square list item drawable that applyListItemBackground sets.
        return getSideListItemDrawable(prefs, GradientSide.None);
    }

    private static void applyHeaderText(SharedPreferences prefs, TextView v)  
    {
        // Header text defaults: opaque black, size 18, centred, with 5 dp padding on every side.
        v.setTextColor(prefs.getInt("headerTextColour", 0xff000000));
        v.setGravity(Gravity.CENTER);
        v.setTextSize(prefs.getInt("headerTextSize", 18));

        int padding = scaleDp(5);
        v.setPadding(padding, padding, padding, padding);
    }


    /**
     * Top corners rounded, with a top-to-bottom gradient over 10 dp that is then clamped.
     */
    private static Drawable getTopEdgeDrawable(int startColour, int endColour)
    {
        return getGradientDrawable(GradientSide.Top, GradientDirection2.TopBottom, 
                                   startColour, endColour, 
                                   Shader.TileMode.CLAMP,
                                   scaleDp(10));
    }

    private static Drawable getHeaderDrawable(SharedPreferences prefs)
    {
        // Start then end colour, so headers blend from the start colour at the top to the end
        // colour.
        return getTopEdgeDrawable(prefs.getInt("headerFooterStartColour", 0xff999999),
                                  prefs.getInt("headerFooterEndColour",   0xffdddddd));
    }

    private static Drawable getFooterDrawable(SharedPreferences prefs)
    {
        // Both ends use endColour, so the footer drawable is a flat colour with square corners.
        int endColour   = prefs.getInt("headerFooterEndColour",   0xffdddddd);
        return getMirroredGradientDrawable(endColour, endColour);
    }

}
