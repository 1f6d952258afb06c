/*
 * Computes the point on a circle at a given angle in degrees. CalcArcEndPointXY stores the point
 * in posX and posY, which the getters return, so read them after each call.
 */
package io.esse.yiweilai.utils;

public class XChartCalc {
	
	private float posX = 0f;
	private float posY = 0f;
	
	public XChartCalc() {}
	/**
	 * 圆弧角度计算
	 */
	public void CalcArcEndPointXY(float cirX, float cirY, float radius, float cirAngle){
		// 将角度转换为弧度
		float arcAngle = (float) (Math.PI * cirAngle / 180.0); 
		 
		// Example: centre (100,100), radius 50, angle 60 gives (125, about 143.3). y grows with
		// the angle, so on a downward y axis the angles run clockwise.
		if (cirAngle < 90.0f) {
			posX = cirX + (float) (Math.cos(arcAngle)) * radius;
			posY = cirY + (float) (Math.sin(arcAngle)) * radius;
		} 
		else if (cirAngle == 90.0f) {
			posX = cirX;
			posY = cirY + radius;
		}
		else if (cirAngle > 90.0f && cirAngle < 180.0f) {
			arcAngle = (float) (Math.PI * (180.0f - cirAngle) / 180.0);
			posX = cirX - (float) (Math.cos(arcAngle)) * radius;
			posY = cirY + (float) (Math.sin(arcAngle)) * radius;
		} 
		else if (cirAngle == 180.0f) {
			posX = cirX - radius;
			posY = cirY;
		}
		else if (cirAngle > 180.0f && cirAngle < 270.0f) {
			// From 180 to 270 degrees the point is pulled 10 px inside the radius; from 270
			// degrees on it is pulled 20 px inside.
			arcAngle = (float) (Math.PI * (cirAngle - 180.0f) / 180.0);
			posX = cirX - (float) (Math.cos(arcAngle)) * (radius - 10f);
			posY = cirY - (float) (Math.sin(arcAngle)) * (radius - 10f);
		} 
		else if (cirAngle == 270.0f) {
			posX = cirX;
			posY = cirY - (radius - 20f);
		}
		else {
			arcAngle = (float) (Math.PI * (360.0f - cirAngle) / 180.0); 
			posX = cirX + (float) (Math.cos(arcAngle)) * (radius - 20f);
			posY = cirY - (float) (Math.sin(arcAngle)) * (radius - 20f);
		}
	}

	public float getPosX() {
		return posX;
	}

	public float getPosY() {
		return posY;
	}
}
