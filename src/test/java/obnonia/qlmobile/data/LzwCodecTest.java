package obnonia.qlmobile.data;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.Random;

import org.junit.Test;

public class LzwCodecTest {

    @Test
    public void textThatRepeatsShrinksAndExpandsBackToTheInput() {
        // 8192 letters of a four-letter alphabet: enough new strings that the code widens from 9
        // bits up to 13.
        byte[] input = new byte[8192];
        Random random = new Random(7);
        for (int i = 0; i < input.length; i++) {
            input[i] = (byte) "ACGT".charAt(random.nextInt(4));
        }

        // The output buffer is only the input's size, and the packed result must be under half of
        // it.
        byte[] packed = new byte[input.length];
        int packedLength = new LzwCodec().compress(input, input.length, packed, packed.length);
        assertTrue(packedLength > 0 && packedLength < input.length / 2);

        byte[] unpacked = new byte[9000];
        // The packed copy has 100 spare bytes past packedLength, so decoding must stop at the
        // given length. The 9000-byte output has room beyond the 8192 expected.
        int length = new LzwCodec().decompress(Arrays.copyOf(packed, packedLength + 100), packedLength, unpacked, 9000);
        assertEquals(input.length, length);
        assertArrayEquals(input, Arrays.copyOf(unpacked, length));
    }

    @Test
    public void dataThatCannotShrinkOrIsTooLongIsRefused() {
        byte[] noise = new byte[8193];
        new Random(3).nextBytes(noise);
        byte[] out = new byte[noise.length];

        // Random bytes do not shrink, and 8193 bytes is one more than the first test's input. Each
        // case returns its own negative code.
        assertEquals(-1610612722, new LzwCodec().compress(noise, 1000, out, out.length));
        assertEquals(-1610612734, new LzwCodec().compress(noise, 8193, out, out.length));
    }
}
