package com.privetra.fui.bz.bundle.saving;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.graphics.PointF;
import android.graphics.Rect;
import android.util.SparseArray;

import com.privetra.fui.bz.social.entity.Media;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * A saving travels as a four-part signature (size, frame, matte, background) and is read back
 * part by part.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class) // until BaseApplication starts under Robolectric
public class SavingSignatureTest {

    private static Saving saving() {
        return new Saving(true, 0, null, new IntString(0xff00ff00, "/sdcard/fui/scene/a/b.jpg"),
                new SavingFrame(35, 2, "FRAME_TYPE_CLASSICAL", 0xff112233),
                new IntString(0xffffffff, ""), new SavingLabel(false, "", 0), new Indexes(),
                new SavingSize(new Rect(10, 20, 110, 220), 400, 600), null, false, new SparseArray<>());
    }

    @Test
    public void signatureRoundTripsThroughMedia() {
        String signature = saving().getSignature();
        assertEquals("10;20;110;220;400;600:35;2;-15654349;FRAME_TYPE_CLASSICAL:-1;:-16711936;b", signature);

        String[] parts = signature.split(":", -1);
        Media media = new Media();
        media.setSavingSize(parts[0]);
        media.setFrame(parts[1]);
        media.setMatte(parts[2]);
        media.setBackground(parts[3]);
        Saving back = Saving.parser(media);
        assertEquals(new Rect(10, 20, 110, 220), back.savingSize.photoRect);
        assertEquals(600, back.savingSize.wholeHeight);
        assertEquals(35, back.savingFrame.majorType);
        assertEquals(2, back.savingFrame.subType);
        assertEquals(0xff112233, back.savingFrame.color);
        assertEquals("b", back.savingBackground.name);
        assertEquals(Saving.getSignature(media), signature);
    }

    @Test
    public void malformedPartsBecomeNullAndTheOthersSurvive() {
        Media media = new Media();
        media.setSavingSize("1;2;3;4;5");
        media.setFrame("35;x;1;name");
        media.setMatte("7");
        media.setBackground(null);
        Saving back = Saving.parser(media);
        assertNull(back.savingSize);
        assertNull(back.savingMatte);
        assertNull(back.savingBackground);
        // A non-number inside a field of the right count reads as -1.
        assertEquals(-1, back.savingFrame.subType);
        assertNull(Saving.parser(null));
        assertEquals("", Saving.getSignature(null));
    }

    @Test
    public void centredSizeMovesThePhotoToTheMiddle() {
        SavingSize size = new SavingSize(true, new Rect(0, 0, 100, 50), 300, 150);
        assertEquals(new Rect(100, 50, 200, 100), size.photoRect);
    }

    @Test
    public void stampsAndStickersSurviveJavaSerialization() throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
            out.writeObject(new SavingStamp(3, 1, new PointF(12f, 34f)));
            out.writeObject(new SavingSticker(2, "/sdcard/fui/sticker.png", null));
        }
        try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray()))) {
            assertEquals("SavingStamp{position=3, showIndex=1, end=PointF(12.0, 34.0)}", in.readObject().toString());
            assertEquals("SavingSticker{position=2, imagePath='/sdcard/fui/sticker.png', end=null}", in.readObject().toString());
        }
    }
}
