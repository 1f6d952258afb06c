/*
 * Draws one slice per entry of itemsSizes around the padded centre, with a label from
 * Constants.testDescName placed outside each slice. onDraw walks the slices from startAngle and
 * computes each slice's sweep and middle direction. It translates the canvas to draw the fills,
 * which are either a score over a faint base or stacked colour bands, then the outline, and then
 * places the label on a fixed circle. onMeasure reserves room for the chart plus the widest label
 * on every side. When rotation is on, each frame advances startAngle and requests another frame.
 */
package io.esse.yiweilai.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import io.esse.yiweilai.constants.Constants;

/**
 * 家庭环境测评的饼图：每个维度一个扇形（大小由 setItemsSizes 决定），扇形外侧写维度名
 * （Constants.testDescName），颜色取自 setColorstext。
 * <ul>
 * <li>测试结果（设置了 setNum）：扇形先用 colors1 的淡色画满，再按得分画出实色部分，
 * 得分越高越靠外（满分按 10 分计，有更高的分数时按最高分计）。</li>
 * <li>测试说明（未设置 setNum）：每个扇形由内到外分三圈，colors1 为低分区、colors2 为中等分区、
 * colors3 为高分区，对应说明里的 低分 / 中等分 / 高分。</li>
 * </ul>
 * 没有设置的颜色组不画；颜色数组比扇形少时循环取色。
 */
public class PieChartView extends View {
	private static final int DEFAULT_COLOR = 0xFFFF8A3D;
	private static final int DEFAULT_TEXT_COLOR = 0xFF333333;
	/**
	 * 结果图里淡色底的透明度
	 */
	private static final int BACKGROUND_ALPHA = 0x40;
	private static final int FULL_SCORE = 10;
	/**
	 * 文字与饼图之间的空隙（dp）
	 */
	private static final int LABEL_GAP_DP = 4;

	private float[] itemsSizes;
	/**
	 * When this is null the band layout is drawn instead of scores.
	 */
	private int[] num;
	private int[] colors1;
	private int[] colors2;
	private int[] colors3;
	private int[] colorstext;
	/**
	 * Slice radius in pixels; onDraw draws nothing unless it is above zero.
	 */
	private int raduis;
	private int strokeWidth;
	private int strokeColor = Color.BLACK;
	/**
	 * Pixel distance each slice is pushed outward; both onMeasure and the label distance add it.
	 */
	private float separateDistence;
	private boolean rose;
	private boolean animEnabled;
	private float rotateSpeed;
	/**
	 * Only its sign matters, in onDraw.
	 */
	private int rotateWhere = 1;
	/**
	 * 第一个扇形的起始角度，-90 为正上方；开启旋转时每帧按 rotateSpeed 变化
	 */
	private float startAngle = -90;

	private Paint slicePaint;
	private Paint strokePaint;
	private Paint textPaint;
	private RectF oval = new RectF();
	/**
	 * The 4 dp gap converted to pixels, e.g. 8 px at density 2.
	 */
	private int labelGap;

	public PieChartView(Context context) {
		this(context, null);
	}

	public PieChartView(Context context, AttributeSet attrs) {
		super(context, attrs);
		slicePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		slicePaint.setStyle(Paint.Style.FILL);
		strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		strokePaint.setStyle(Paint.Style.STROKE);
		textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12,
				context.getResources().getDisplayMetrics()));
		labelGap = (int) (LABEL_GAP_DP * context.getResources().getDisplayMetrics().density);
	}

	/**
	 * 各扇形的大小（按比例分 360 度）
	 */
	public void setItemsSizes(float[] itemsSizes) {
		this.itemsSizes = itemsSizes;
		invalidate();
	}

	/**
	 * 各维度的得分，与扇形一一对应
	 */
	public void setNum(int[] num) {
		this.num = num;
		invalidate();
	}

	public void setColors1(int[] colors1) {
		this.colors1 = colors1;
		invalidate();
	}

	public void setColors2(int[] colors2) {
		this.colors2 = colors2;
		invalidate();
	}

	public void setColors3(int[] colors3) {
		this.colors3 = colors3;
		invalidate();
	}

	/**
	 * 各维度名称的文字颜色
	 */
	public void setColorstext(int[] colorstext) {
		this.colorstext = colorstext;
		invalidate();
	}

	/**
	 * 半径（px）
	 */
	public void setRaduis(int raduis) {
		this.raduis = raduis;
		requestLayout();
		invalidate();
	}

	/**
	 * 扇形边线的粗细（px），0 为不画边线
	 */
	public void setStrokeWidth(int strokeWidth) {
		this.strokeWidth = strokeWidth;
		invalidate();
	}

	/**
	 * 扇形边线的颜色，如 "#000000"
	 */
	public void setStrokeColor(String strokeColor) {
		this.strokeColor = Color.parseColor(strokeColor);
		invalidate();
	}

	/**
	 * 扇形沿各自中线向外分开的距离（px）
	 */
	public void setSeparateDistence(float separateDistence) {
		this.separateDistence = separateDistence;
		requestLayout();
		invalidate();
	}

	/**
	 * true 为玫瑰图：扇形半径按大小比例缩短；false 为普通饼图
	 */
	public void setRose(boolean rose) {
		this.rose = rose;
		invalidate();
	}

	/**
	 * 是否让饼图不停旋转
	 */
	public void setAnimEnabled(boolean animEnabled) {
		this.animEnabled = animEnabled;
		invalidate();
	}

	/**
	 * 旋转时每帧转过的角度
	 */
	public void setRotateSpeed(float rotateSpeed) {
		this.rotateSpeed = rotateSpeed;
	}

	/**
	 * 旋转方向：大于等于 0 顺时针，小于 0 逆时针
	 */
	public void setRotateWhere(int rotateWhere) {
		this.rotateWhere = rotateWhere;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// This is the chart's diameter including the separation. For example, raduis 100 and
		// separateDistence 10 give 220.
		int chart = 2 * (int) (Math.max(raduis, 0) + separateDistence);
		Paint.FontMetrics fm = textPaint.getFontMetrics();
		int textHeight = (int) Math.ceil(fm.descent - fm.ascent);
		int textWidth = 0;
		for (String name : Constants.testDescName) {
			textWidth = Math.max(textWidth, (int) Math.ceil(textPaint.measureText(name)));
		}
		int width = chart + 2 * (textWidth + labelGap) + getPaddingLeft() + getPaddingRight();
		int height = chart + 2 * (textHeight + labelGap) + getPaddingTop() + getPaddingBottom();
		// resolveSize keeps the wanted size unless the parent's EXACTLY or AT_MOST spec limits it.
		setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Nothing is drawn without sizes or a positive radius; a zero total below would also
		// divide by zero.
		if (itemsSizes == null || itemsSizes.length == 0 || raduis <= 0) {
			return;
		}
		float total = 0;
		float maxSize = 0;
		for (float size : itemsSizes) {
			total += size;
			maxSize = Math.max(maxSize, size);
		}
		if (total <= 0) {
			return;
		}
		// The scale is at least FULL_SCORE and is raised to the highest score. With scores {4,
		// 12}, a 12 fills the radius and a 4 fills a third of it.
		float maxScore = FULL_SCORE;
		if (num != null) {
			for (int score : num) {
				maxScore = Math.max(maxScore, score);
			}
		}

		// This is the centre of the area inside the padding, where the labels are also measured
		// from.
		float cx = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight()) / 2f;
		float cy = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
		strokePaint.setStrokeWidth(strokeWidth);
		strokePaint.setColor(strokeColor);
		Paint.FontMetrics fm = textPaint.getFontMetrics();

		float angle = startAngle;
		for (int i = 0; i < itemsSizes.length; i++) {
			// Sizes {1, 1, 2} give sweeps of 90, 90 and 180 degrees.
			float sweep = itemsSizes[i] / total * 360f;
			// The bisector direction, used both for the outward push and for placing the label.
			double middle = Math.toRadians(angle + sweep / 2);
			float cos = (float) Math.cos(middle);
			float sin = (float) Math.sin(middle);
			// In rose mode, sizes {1, 2} with raduis 100 give radii of 50 and 100.
			float r = rose && maxSize > 0 ? raduis * itemsSizes[i] / maxSize : raduis;

			canvas.save();
			// Slices are drawn around the origin, so this translation is what pushes each slice
			// out along its own bisector.
			canvas.translate(cx + separateDistence * cos, cy + separateDistence * sin);
			if (num != null) {
				int color = colorAt(colors1, i, DEFAULT_COLOR);
				slicePaint.setColor(color);
				// The faint base uses a fraction of the colour's own alpha: an opaque colour
				// becomes 0x40.
				slicePaint.setAlpha(Color.alpha(color) * BACKGROUND_ALPHA / 255);
				drawSlice(canvas, r, angle, sweep, slicePaint);
				// setColor replaces the alpha as well, so this restores full strength for the
				// score part.
				slicePaint.setColor(color);
				// Missing scores count as 0 and negative ones are raised to 0, so drawSlice skips
				// them.
				int score = i < num.length ? Math.max(num[i], 0) : 0;
				drawSlice(canvas, r * score / maxScore, angle, sweep, slicePaint);
			} else {
				// 由外到内画高、中、低三圈
				int[][] bands = { colors3, colors2, colors1 };
				// Each non-empty band gets an equal share of the radius. With three bands and r
				// 90, the bands are drawn at 90, 60 and 30, outer first, so the smaller ones paint
				// over the middle of the larger.
				int count = 0;
				for (int[] band : bands) {
					if (band != null && band.length > 0) {
						count++;
					}
				}
				int drawn = 0;
				for (int[] band : bands) {
					if (band == null || band.length == 0) {
						continue;
					}
					slicePaint.setColor(colorAt(band, i, DEFAULT_COLOR));
					// For the example above, drawn 0, 1 and 2 give (3-0)/3, (3-1)/3 and (3-2)/3 of
					// r.
					drawSlice(canvas, r * (count - drawn) / count, angle, sweep, slicePaint);
					drawn++;
				}
				// With no colour groups at all, the slice is filled with the default colour.
				if (count == 0) {
					slicePaint.setColor(DEFAULT_COLOR);
					drawSlice(canvas, r, angle, sweep, slicePaint);
				}
			}
			// The outline is drawn last at the full slice radius, over both fill styles.
			if (strokeWidth > 0) {
				drawSlice(canvas, r, angle, sweep, strokePaint);
			}
			// Restored before the label, which is placed from the untranslated centre.
			canvas.restore();

			if (i < Constants.testDescName.length) {
				String name = Constants.testDescName[i];
				// Uses raduis rather than r, so in rose mode the labels still sit on one circle.
				float distance = raduis + separateDistence + labelGap;
				float x = cx + distance * cos;
				float y = cy + distance * sin;
				// Text on the right grows rightward and text on the left grows leftward, so
				// neither overlaps the chart; near the vertical axis it is centred.
				if (cos > 0.3f) {
					textPaint.setTextAlign(Paint.Align.LEFT);
				} else if (cos < -0.3f) {
					textPaint.setTextAlign(Paint.Align.RIGHT);
				} else {
					textPaint.setTextAlign(Paint.Align.CENTER);
				}
				// 上半部分文字底边贴着 y，下半部分顶边贴着 y，两侧居中
				float baseline = y - (fm.ascent + fm.descent) / 2 + sin * (fm.descent - fm.ascent) / 2;
				// When sin is -1 the baseline works out to y - descent, and when sin is 1 it works
				// out to y - ascent.
				textPaint.setColor(colorAt(colorstext, i, DEFAULT_TEXT_COLOR));
				canvas.drawText(name, x, baseline, textPaint);
			}
			angle += sweep;
		}

		if (animEnabled) {
			// Each invalidate schedules another onDraw, so the chart keeps turning while
			// animEnabled stays true; the modulo keeps the angle between -360 and 360.
			startAngle += rotateWhere < 0 ? -rotateSpeed : rotateSpeed;
			startAngle %= 360;
			invalidate();
		}
	}

	private void drawSlice(Canvas canvas, float r, float angle, float sweep, Paint paint) {
		// A zero radius, such as a score of 0, draws nothing.
		if (r <= 0) {
			return;
		}
		oval.set(-r, -r, r, r);
		canvas.drawArc(oval, angle, sweep, true, paint);
	}

	private static int colorAt(int[] colors, int index, int defaultColor) {
		if (colors == null || colors.length == 0) {
			return defaultColor;
		}
		// Colours repeat by index: with three colours, slice 4 uses colors[1].
		return colors[index % colors.length];
	}
}
