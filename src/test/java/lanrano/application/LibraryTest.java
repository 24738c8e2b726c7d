/*
 * Unit checks of small library classes without a node: the key cache, streams over part of a file,
 * stream copying and zero streams, upload request merging, upload file copies and their properties
 * form, and per-block availability counts. Each test builds its objects from scratch, mostly on
 * temp files, so the tests share no state.
 */
package lanrano.application;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import lanrano.io.FilePartInputStream;
import lanrano.io.FilePartOutputStream;
import lanrano.io.StreamCopier;
import lanrano.io.ZeroInputStream;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.BitSet;
import java.util.Properties;

import org.junit.Test;

/** The library classes the program calls. */
public class LibraryTest {

	@Test
	public void cacheStoresKeysAndRefusesPathsOutsideItself() throws IOException {
		Cache cache = new Cache(Files.createTempDirectory("cache").toFile());
		Data data = new Data("meta".getBytes(), "data".getBytes());
		cache.putKey("CHK@abc/file", data);
		assertTrue(cache.hasKey("CHK@abc/file"));
		assertArrayEquals("data".getBytes(), cache.getKey("CHK@abc/file").getData());
		assertArrayEquals("meta".getBytes(), cache.getKey("CHK@abc/file").getMetadata());

		// A key with ../ segments would point outside the cache directory, so nothing is stored
		// for it and hasKey stays false.
		cache.putKey("../../escape/file", data);
		assertFalse(cache.hasKey("../../escape/file"));
		assertNull(cache.getKey("CHK@missing/file"));

		// A disabled cache answers as if empty, even for a key it stored.
		cache.setEnabled(false);
		assertFalse(cache.hasKey("CHK@abc/file"));
		assertNull(cache.getKey("CHK@abc/file"));
	}

	@Test
	public void fileBlocksAreReadAndWrittenInPlace() throws IOException {
		File file = File.createTempFile("part", ".data");
		// A part starting at byte 3 with length 4 leaves the first three bytes of the file zero
		// and holds abcd, giving the seven bytes checked below.
		OutputStream out = new FilePartOutputStream(file, 3, 4);
		out.write("abcdef".getBytes());
		out.close();
		try {
			// A part of length zero has no room, so even a one-byte write throws IOException.
			OutputStream full = new FilePartOutputStream(file, 0, 0);
			full.write(1);
			fail("a write past the part must fail");
		} catch (IOException expected) {
		}
		assertArrayEquals(new byte[] { 0, 0, 0, 'a', 'b', 'c', 'd' }, Files.readAllBytes(file.toPath()));

		// Offset 4 and length 2 read 'b' and 'c'. After those two bytes the stream is at its end
		// and returns -1.
		InputStream in = new FilePartInputStream(file, 4, 2);
		ByteArrayOutputStream read = new ByteArrayOutputStream();
		StreamCopier.copy(in, read, 2);
		assertEquals(-1, in.read());
		assertEquals("bc", read.toString());
		try {
			// Offset 5 plus length 5 is 10, past the 7-byte file, so the constructor throws.
			new FilePartInputStream(file, 5, 5);
			fail("a part past the end of the file must be refused");
		} catch (IllegalArgumentException expected) {
		}
		try {
			// Asking copy for 3 bytes from a 2-byte input ends in EOFException.
			StreamCopier.copy(new ByteArrayInputStream(new byte[2]), new ByteArrayOutputStream(), 3);
			fail("a short input must fail");
		} catch (EOFException expected) {
		}
		// Five zero bytes: skipping 3 leaves 2, a read into a 10-byte buffer returns those 2, and
		// the next read returns -1.
		ZeroInputStream zeros = new ZeroInputStream(5);
		assertEquals(3, zeros.skip(3));
		assertEquals(2, zeros.read(new byte[10]));
		assertEquals(-1, zeros.read());
	}

	@Test
	public void uploadRequestsMergeAndRemoveKeys() {
		UploadRequest request = new UploadRequest("me", 1);
		BitSet first = new BitSet();
		first.set(0);
		request.addKey("CHK@a", first);
		UploadRequest other = new UploadRequest("me", 2);
		BitSet second = new BitSet();
		second.set(2);
		other.addKey("CHK@a", second);
		other.addKey("CHK@b", second);
		// Merging joins the blocks of a key both requests hold and adds keys only the other holds.
		// CHK@a gets {0} plus {2}, and CHK@b comes in new, making 2 keys.
		request.merge(other);
		assertEquals(2, request.size());
		assertEquals("{0, 2}", request.getBlockList(0).toString());
		// Removing CHK@a shifts CHK@b down to index 0.
		request.remove("CHK@a");
		assertEquals("CHK@b", request.getKey(0));
		assertEquals(1, request.size());
	}

	@Test
	public void uploadFileKeepsInsertedBlocksThroughCopyAndProperties() {
		UploadFile file = new UploadFile();
		file.setName("a.bin");
		file.setKey("CHK@a");
		file.setDataFilename("/tmp/a.bin");
		file.setPropertiesFilename("/tmp/a.properties");
		file.setStatus(FileStatus.activated);
		file.setManifestStatus(BlockStatus.available);
		// Three full blocks, so the block indexes run from 0 to 2.
		file.setLength(3L * FreenetFile.BLOCKSIZE);
		file.setBlockInserted(1, true);
		file.setBlockKey(0, "CHK@block0");
		file.setBlockStatus(0, BlockStatus.available);

		UploadFile copy = new UploadFile(file);
		assertTrue(copy.getBlockInserted(1));
		assertFalse(copy.getBlockInserted(0));

		// A round trip through Properties under the prefix Upload keeps the block count, inserted
		// flags, block key, statuses and file key. Block 1, never given a status, reads back as
		// notAvailable.
		Properties properties = file.getProperties("Upload");
		UploadFile read = UploadFile.createFromProperties(properties, "Upload");
		assertEquals(3, read.getBlockCount());
		assertTrue(read.getBlockInserted(1));
		assertFalse(read.getBlockInserted(2));
		assertEquals("CHK@block0", read.getBlockKey(0));
		assertEquals(BlockStatus.available, read.getBlockStatus(0));
		assertEquals(BlockStatus.notAvailable, read.getBlockStatus(1));
		assertEquals("CHK@a", read.getKey());
		// Properties without the prefixed entries give null rather than an empty file.
		assertNull(UploadFile.createFromProperties(new Properties(), "Upload"));
	}

	@Test
	public void availabilityCountsSourcesPerBlock() {
		// Two blocks: block 1, counted up twice and down once, ends at 1, and setBlockAvailability
		// overwrites block 0 with 4.
		AvailabilityMap map = new AvailabilityMap(2);
		map.incBlockAvailability(1);
		map.incBlockAvailability(1);
		map.decBlockAvailability(1);
		map.setBlockAvailability(0, 4);
		assertEquals(1, map.getBlockAvailability(1));
		assertEquals(4, map.getBlockAvailability(0));
	}
}
