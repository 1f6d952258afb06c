/*
 * Plots measured values per age label against a dark grey reference series computed from those
 * ages by getStandardHei or, in weight mode, getStandardWei, which also reads hei. SetInfo must
 * supply geometry, labels, data, title and paint before the first draw. setHei picks the mode and
 * supplies the heights that weight mode needs. Columns run right to left from XPoint + XLength,
 * and YCoord maps each value to a pixel row.
 */
package io.esse.yiweilai.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class ChartView extends View {
    public int XPoint = 40;// 横坐标原点位置
    public int YPoint = 260;// 纵坐标原点位置
    public int XScale = 60;// 横坐标刻度大小
    public int YScale = 60;// 纵坐标刻度大小
    public int XLength = 380;// X轴长度
    public int XLengthA = 380;// X程轴实际长度度
    public int YLength = 240;// Y轴长度
    public String[] XLabel;// X刻度说明
    public String[] YLabel;// Y刻度说明
    public String[] Data;// 数据
    public String Title;// 图标的头
    private Paint paint;
    private Paint paintStandrad ;
    private boolean isHei = false; //默认显示体重，体重时根据身高和年龄转重，身高时直接显示
    private String[] hei;


    public ChartView(Context context) {
        super(context);
    }

    public ChartView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

    }

    public ChartView(Context context, AttributeSet attrs) {
        super(context, attrs);

    }

    public void SetInfo(int XPoint, int YPoint, int XLength, int YLength,
                        String[] XLabels, String[] YLabels, String[] AllData, String strTitle,
                        Paint paint) {
        this.XPoint = XPoint;
        this.YPoint = YPoint;
        this.XLength = XLength;
        this.YLength = YLength;
        this.paint = paint;
        this.XLabel = XLabels;
        this.YLabel = YLabels;
        this.Data = AllData;
        this.Title = strTitle;
        // XLengthA becomes the remainder of XLength over XScale: 380 - 6 * 60 = 20.
        this.XLengthA = this.XLength - this.XLength / this.XScale
                * this.XScale;

    }

    @SuppressLint("DrawAllocation")
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        paintStandrad = new Paint();
        paintStandrad.setStyle(Paint.Style.STROKE);
        paintStandrad.setAntiAlias(true);
        paintStandrad.setColor(Color.DKGRAY);

        // 写说明
        for (int i = 0; this.YScale * i < this.YLength; i++) {
            try{
                canvas.drawText(this.YLabel[i], this.XPoint + this.XLength + 15,
                        this.YPoint-this.YScale * i + 5, paint);// 第一个数字
            }catch(Exception ex){

            }
        }

        // Column i sits XScale * i left of the right edge and shows label and data index i - 1.
        // Its lines reach to index i, so when i is out of range, or a label does not parse, the
        // shared catch drops the rest of that column.
        for (int i = 1; this.XScale * i < this.XLength; i++) {
            try {
                canvas.drawText(this.XLabel[i - 1], (this.XPoint + this.XLength)
                        - this.XScale * i - 10, this.YPoint + 20, paint);
                if (i > 0&&(YCoord(this.Data[i - 1]) != -999)) {
                    paint.setStrokeWidth(2);
                    paintStandrad.setStrokeWidth(2);
                }
                // A value that does not parse (YCoord -999) has no point and no line.
                if (YCoord(this.Data[i - 1]) != -999) {
                    canvas.drawCircle(this.XPoint + this.XLength - this.XScale * i,
                            YCoord(this.Data[i - 1]), 5, paint);
                }

                // standrad_up is the reference value for this column and standrad the value for
                // the next column, giving the two ends of the grey segment.
                int standrad_up = 0,standrad = 0;
                if(isHei){
                    standrad_up = getStandardHei(Double.parseDouble(XLabel[i-1])); //身高单获取身高
                    canvas.drawCircle(this.XPoint + this.XLength - this.XScale * i,
                            YCoord(standrad_up+""), 5, paintStandrad);
                    standrad = getStandardHei(Double.parseDouble(XLabel[i]));
                }else{
                    standrad_up = getStandardWei(Double.parseDouble(XLabel[i-1]), Double.parseDouble(hei[i-1])); //体重根据身高和年龄获取标准体重
                    canvas.drawCircle(this.XPoint + this.XLength - this.XScale * i,
                            YCoord(standrad_up+""), 5, paintStandrad);
                    standrad = getStandardWei(Double.parseDouble(XLabel[i]), Double.parseDouble(hei[i]));
                }
                if (YCoord(this.Data[i - 1]) != -999 && YCoord(this.Data[i]) != -999) {
                    canvas.drawLine(this.XPoint + this.XLength - this.XScale * i-5,
                            YCoord(this.Data[i - 1]),
                            (this.XPoint + this.XLength) - this.XScale * (i+1) + 5,
                            YCoord(this.Data[i]), paint);// 小横线
                }

                canvas.drawLine(this.XPoint + this.XLength - this.XScale * i-5,
                        YCoord(standrad_up+""),
                        (this.XPoint + this.XLength) - this.XScale * (i+1) + 5,
                        YCoord(standrad+""), paintStandrad);
                // Width 0 draws hairlines, so the 2 px width applies only inside this column.
                paint.setStrokeWidth(0);
                paintStandrad.setStrokeWidth(0);
            } catch (Exception ex) {
            }
        }
        paint.setStrokeWidth(0);
        paint.setTextSize(20);
        paintStandrad.setStrokeWidth(0);
        paintStandrad.setTextSize(20);
        // Title.length() on the next line dereferences Title, so a missing title throws out of
        // onDraw.
        canvas.drawText(this.Title, (float) 150, 50, paint);
        // The 标准 legend starts after the title, at about 20 px per character for text size 20; a
        // 4-character title puts it at x 230.
        canvas.drawText("标准", Title.length()*20+150, 50, paintStandrad);
    }

    public boolean isHei() {
        return isHei;
    }

    public void setHei(boolean isHei) {
        this.isHei = isHei;
    }

    public String[] getHei() {
        return hei;
    }

    public void setHei(String[] hei) {
        this.hei = hei;
    }

    /**
     * Reference height by age: (0,1] gives 50 + 25a, (1,2] gives 75 + 10a, and (2,16) gives 70 +
     * 7a. Age 5 gives 105; any other age gives 0.
     */
    private int getStandardHei(double age){//男孩身高
        int hei = 0;
        if(age <= 1 && age > 0){
            hei = (int)(50f + 25f*age);
        }else if(age > 1 && age <= 2){
            hei = (int)(75f + 10f*age);
        }else if(age > 2 && age < 16){
            hei = (int)(70f + 7f*age);
        }
        return hei;
    }

    /**
     * Up to age 16 the weight is 2a + 8, so age 5 gives 18. Above 16 it is hei - 105, so 170 gives
     * 65.
     */
    private int getStandardWei(double age,double hei){//男孩体重
        int wei  = 0;
        if(age <= 16){
            wei  = (int)(2f*age+8f);
        }else if(age > 16){
            wei = (int) (hei - 105);
        }
        return wei;
    }

    /**
     * 获取在图形展示窗口中的Y坐标
     * @param y0
     * @return
     */
    private int YCoord(String y0){
        // -999 marks a value with no position. This covers null or unparsable input, a missing
        // YLabel[1], and a YLabel[1] of 0, whose integer division throws.
        int y = -999;
        try{
            y = (int) Double.parseDouble(y0);
            // YLabel[1] is taken as the value of one YScale step, and the value is truncated
            // first. With YPoint 260, YScale 60 and YLabel[1] "20", "30.9" becomes 30 and maps to
            // 260 - 1800 / 20 = 170.
            y = this.YPoint - this.YScale * y / Integer.parseInt(this.YLabel[1]);
        }catch (Exception ex){

        }
        return y;
    }
}
