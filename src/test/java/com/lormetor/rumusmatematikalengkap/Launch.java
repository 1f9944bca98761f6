/*
 * Prints rather than asserts. It asks the package manager which activity answers the launcher
 * intent for this package, then starts that class through Robolectric. It prints the action-bar
 * title and each list row, and renders the window into target/launch.png. The casts require the
 * launcher activity to be an AppCompatActivity with a recyclerView.
 */
package com.lormetor.rumusmatematikalengkap;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * Starts the app as a launcher would and shows what it shows: run with mvn -q test -Dtest=Launch.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launch
{
	@Test
	public void launch() throws Exception
	{
		Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
			.setPackage(RuntimeEnvironment.getApplication().getPackageName());
		ResolveInfo launcher = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(main, 0);
		// The class comes from the resolved name, so the run follows whichever activity the
		// manifest marks as launcher.
		Class<? extends Activity> cls = Class.forName(launcher.activityInfo.name).asSubclass(Activity.class);
		Activity activity = Robolectric.buildActivity(cls, main).setup().get();

		System.out.println("Title: " + ((AppCompatActivity)activity).getSupportActionBar().getTitle());
		RecyclerView list = (RecyclerView)activity.findViewById(R.id.recyclerView);
		for(int i = 0; i < list.getChildCount(); i++)
			System.out.println("Row " + (i + 1) + ": " + ((TextView)list.getChildAt(i)).getText());

		View screen = activity.getWindow().getDecorView();
		// The bitmap takes the decor view's laid-out size, and the class's NATIVE graphics mode
		// lets draw produce real pixels.
		Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(bitmap));
		// try-with-resources closes the file even if compressing fails; the quality of 100 has no
		// effect on lossless PNG.
		try(FileOutputStream out = new FileOutputStream("target/launch.png"))
		{
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Picture: target/launch.png");
	}
}
