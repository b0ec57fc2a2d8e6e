package com.pelneren.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;

public class CamViewTest extends AppTest {

	@Test
	public void startShowsPreviewAndControls() {
		CamView cam = launch().get();
		assertEquals(app, ContextHolder.getInstance().getContext());

		SurfaceView preview = (SurfaceView) cam.findViewById(R.id.cam_view);
		for (SurfaceHolder.Callback callback : shadowOf(preview).getFakeSurfaceHolder().getCallbacks()) {
			callback.surfaceCreated(preview.getHolder());
			callback.surfaceChanged(preview.getHolder(), 0, 480, 800);
		}
		Camera camera = camera(cam);
		assertTrue(shadowOf(camera).isPreviewing());
		for (int id : new int[] { R.id.btn_list, R.id.btn_gallery, R.id.btn_camera, R.id.img_flash }) {
			assertEquals(View.VISIBLE, cam.findViewById(id).getVisibility());
		}
		// The rate prompt counted this start.
		assertEquals(1, app.getSharedPreferences("apprater", Context.MODE_PRIVATE).getLong("launch_count", 0));
	}

	private static Camera camera(CamView cam) {
		return ReflectionHelpers.getField(cam, "mCamera");
	}
}
