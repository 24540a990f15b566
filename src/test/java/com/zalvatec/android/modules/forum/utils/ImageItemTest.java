/*
 * Checks that an ImageItem holding a Bitmap survives the trip between screens. The item sits in an
 * UpDateInfoBean, which is put in an Intent as a Serializable extra; the Intent is then written to
 * a Parcel and read back. The test asserts that the received item is a different object and
 * compares the bitmap's size and one pixel, so the bitmap must really be carried through
 * serialization.
 */
package com.zalvatec.android.modules.forum.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Parcel;

import com.zalvatec.android.modules.user.entity.UpDateInfoBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;

/**
 * Native graphics mode gives real pixel storage, so eraseColor and getPixel work on actual
 * colours.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImageItemTest {

    @Test
    public void pickedImageSurvivesBeingPassedAsIntentExtra() {
        Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        ImageItem item = new ImageItem();
        item.setBitmap(bitmap);
        ArrayList<ImageItem> images = new ArrayList<ImageItem>();
        images.add(item);
        UpDateInfoBean bean = new UpDateInfoBean();
        bean.setItemImage(images);

        Intent intent = new Intent();
        intent.putExtra("UPDATEINFOBEAN", bean);
        // 像交给另一个界面那样把 Intent 写进 Parcel 再读出，附加的 bean 按 Java 序列化传递
        Parcel parcel = Parcel.obtain();
        intent.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        Intent received = Intent.CREATOR.createFromParcel(parcel);
        parcel.recycle();
        // The extras are read back with this class loader, so the bean's and the item's classes
        // resolve.
        received.setExtrasClassLoader(ImageItem.class.getClassLoader());

        UpDateInfoBean receivedBean = (UpDateInfoBean) received.getSerializableExtra("UPDATEINFOBEAN");
        ImageItem receivedItem = receivedBean.getItemImage().get(0);
        assertNotSame(item, receivedItem);
        Bitmap receivedBitmap = receivedItem.getBitmap();
        assertNotNull(receivedBitmap);
        assertEquals(40, receivedBitmap.getWidth());
        assertEquals(30, receivedBitmap.getHeight());
        // Pixel (20, 15) is the centre of the 40 by 30 bitmap.
        assertEquals(Color.RED, receivedBitmap.getPixel(20, 15));
    }
}
