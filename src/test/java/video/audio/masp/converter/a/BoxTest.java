/*
 * Checks Box, a tree in which each box serialises as a 4-byte big-endian size and a 4-letter type,
 * followed by either its data or its children. In the first test mvhd is 8 + 4 + 2 = 14 bytes,
 * since the two constructor numbers add the bytes 0,0,0,1 and setData adds 9,9. trak is 8 + 14 =
 * 22, the empty trak is 8, and moov is 8 + 22 + 8 = 38.
 */
package video.audio.masp.converter.a;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class BoxTest {

    @Test
    public void buildsAndSerialisesASizePrefixedTree() {
        Box moov = new Box("moov");
        Box trak = new Box("trak");
        Box mvhd = new Box("mvhd", (byte) 0, 1);
        assertTrue(mvhd.setData(new byte[]{9, 9}));
        assertTrue(trak.addChild(mvhd));
        assertTrue(moov.addChild(trak));
        assertTrue(moov.addChild(new Box("trak")));

        assertEquals(38, moov.getSize());
        assertArrayEquals(new byte[]{0, 0, 0, 38, 'm', 'o', 'o', 'v', 0, 0, 0, 22, 't', 'r', 'a', 'k',
                0, 0, 0, 14, 'm', 'v', 'h', 'd', 0, 0, 0, 1, 9, 9, 0, 0, 0, 8, 't', 'r', 'a', 'k'}, moov.toBytes());
        // A dotted path walks one child per step; a missing step gives null.
        assertSame(mvhd, moov.findChild("trak.mvhd"));
        assertNull(moov.findChild("trak.free"));
        // toString writes each byte as two-digit hex, separated by commas and ending in a newline.
        assertEquals("0x00, 0x00, 0x00, 0x08, 0x66, 0x72, 0x65, 0x65\n", new Box("free").toString());
    }

    @Test
    public void aBoxHoldsEitherDataOrChildren() {
        Box data = new Box("mdat");
        assertTrue(data.setData(new byte[3]));
        // A box with data refuses children, a box with children refuses data, and a null child is
        // rejected.
        assertFalse(data.addChild(new Box("free")));
        Box parent = new Box("moov");
        assertTrue(parent.addChild(new Box("free")));
        assertFalse(parent.setData(new byte[3]));
        assertFalse(parent.addChild(null));
        // 8 for moov plus 8 for the empty free child.
        assertEquals(16, parent.getSize());
    }
}
