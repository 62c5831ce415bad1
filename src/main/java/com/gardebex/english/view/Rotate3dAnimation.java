/*
 * Turns a view about the Y axis using a Camera. initialize must run before the first frame because
 * it creates the Camera. On each frame, applyTransformation interpolates the angle and the depth,
 * builds the matrix from the camera, and shifts that matrix so the turn happens about the given
 * centre.
 */
package com.gardebex.english.view;

import android.graphics.Camera;
import android.graphics.Matrix;
import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * 绕Y轴的3D翻转动画：从 fromDegrees 转到 toDegrees，以 (centerX, centerY) 为中心。
 * depthZ 是翻转时沿Z轴的最大距离；reverse 为 true 时由近推远（0 到 depthZ），为 false 时由远拉近（depthZ 到 0）。
 */
public class Rotate3dAnimation extends Animation {

	private final float mFromDegrees;
	private final float mToDegrees;
	private final float mCenterX;
	private final float mCenterY;
	private final float mDepthZ;
	private final boolean mReverse;
	private Camera mCamera;

	public Rotate3dAnimation(float fromDegrees, float toDegrees, float centerX, float centerY,
			float depthZ, boolean reverse) {
		mFromDegrees = fromDegrees;
		mToDegrees = toDegrees;
		mCenterX = centerX;
		mCenterY = centerY;
		mDepthZ = depthZ;
		mReverse = reverse;
	}

	@Override
	public void initialize(int width, int height, int parentWidth, int parentHeight) {
		super.initialize(width, height, parentWidth, parentHeight);
		mCamera = new Camera();
	}

	@Override
	protected void applyTransformation(float interpolatedTime, Transformation t) {
		float degrees = mFromDegrees + (mToDegrees - mFromDegrees) * interpolatedTime;
		Matrix matrix = t.getMatrix();

		// save and restore stop the camera's translate and rotate from piling up across frames.
		mCamera.save();
		// For example, depthZ 300 at half time gives a depth of 150 either way; at the end,
		// reverse gives 300 and otherwise 0.
		float depth = mReverse ? mDepthZ * interpolatedTime : mDepthZ * (1.0f - interpolatedTime);
		mCamera.translate(0.0f, 0.0f, depth);
		mCamera.rotateY(degrees);
		mCamera.getMatrix(matrix);
		mCamera.restore();

		// Rotate about the given centre instead of the view's top-left corner.
		matrix.preTranslate(-mCenterX, -mCenterY);
		matrix.postTranslate(mCenterX, mCenterY);
	}
}
