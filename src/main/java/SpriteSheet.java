/*
 * Loads a packed sprite sheet from a resource and draws its sprites through the MIDP Graphics API.
 * parse fills per-sprite sizes, part lists, records and run-length pixel data from a little-endian
 * buffer. Depending on kind, load then turns chosen palettes into cached Images and drops the
 * packed data. Drawing runs from drawRecord or drawFrame through drawPart and drawPiece to
 * drawSprite, each step adding offsets and XOR-ing flip bits. The frame field picks the palette
 * row for every draw, and the static palettes, fixedPalettes, scratch and rgbImages are shared by
 * all sheets.
 */
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class SpriteSheet {
	public static SpriteSheet[] sheets;

	/**
	 * Set by the caller before load. It selects how palettes are stored, which images load builds,
	 * and which path drawSprite and unpackPixels take; 0, 1, 3, 55 to 58, 62, 1000 and 1001 each
	 * have their own handling.
	 */
	public int kind;
	public boolean hasExtra;
	public int count;
	public byte[] offsetX;
	public byte[] offsetY;
	public byte[] widths;
	public byte[] heights;
	/**
	 * Header bit field: 2 means per-sprite offsets follow, 1024 means wide part offsets, 4096
	 * means no partExtra, 16777216 means a palette and packed pixel block, and 536870912 means an
	 * embedded image drawn by clipping.
	 */
	public int flags;
	public byte[] partCounts;
	public short[] partStart;
	public byte[] partExtra;
	/**
	 * Four shorts per part: the sprite index low byte, the x offset, the y offset, and an
	 * attribute byte whose low 4 bits are flip flags and whose bits 6-7 become bits 8-9 of the
	 * sprite index.
	 */
	public short[] partData;
	public byte[] groups;
	public short[] groupStart;
	/**
	 * Five bytes per record: the part group low byte, a byte read only by getPartByte, the signed
	 * x and y offsets, and an attribute byte laid out like a part's.
	 */
	public byte[] records;
	/**
	 * One palette per row, indexed by frame; parse builds it for sheets whose kind is neither 0
	 * nor 1.
	 */
	public int[][] pixels;
	public int paletteCount;
	/**
	 * Palette row used for drawing. Bit 128 is a one-shot mirror marker that drawPart reads and
	 * clears.
	 */
	private int frame;
	public boolean hasAlpha;
	/**
	 * The value 25840 selects the mask-and-shift run encoding in unpackPixels.
	 */
	public short maskType;
	public int mask;
	public int shift;
	/**
	 * Run-length pixel bytes of all sprites back to back, with packedOffsets giving each sprite's
	 * start. clearPixels drops both, and after that on-demand decoding returns null.
	 */
	public byte[] packed;
	public int[] packedOffsets;
	/**
	 * Indexed as images[palette][sprite]; embedded-image sheets use images[palette][0].
	 */
	public Image[][] images;

	/**
	 * Shared source palettes, filled only by a kind-0 sheet while they are null; clear resets them
	 * for every sheet.
	 */
	public static int[][] palettes;

	public static SpriteSheet current;

	private int spare = 0;
	/**
	 * Shared decode buffer that unpackPixels returns. Each decode overwrites it, and a sprite
	 * whose width times height exceeds its length overflows it.
	 */
	public static int[] scratch = new int[5000];

	public static int lastFrame = -1;
	public static int lastPalette = -1;
	/**
	 * Composite palettes that buildPalette builds from palettes; kind 0 draws with the row at
	 * frame, and createImages uses row 2.
	 */
	public static int[][] fixedPalettes = new int[66][44];
	public static Image[] rgbImages;

	/**
	 * Drops every array so it can be collected. Nulling the static palettes affects all other
	 * sheets and any later buildPalette call.
	 */
	public void clear() {
		widths = null;
		heights = null;
		partCounts = null;
		partStart = null;
		partExtra = null;
		partData = null;
		groups = null;
		groupStart = null;
		records = null;
		if (pixels != null) {
			for (int i = 0; i < pixels.length; i++) { pixels[i] = null; }
			pixels = null;
		}
		images = null;
		offsetX = null;
		offsetY = null;
		packed = null;
		packedOffsets = null;
		palettes = null;
	}

	/**
	 * Reads the whole stream to its end, with no length prefix, and parses it. Unlike load, it
	 * builds no images and keeps the packed data, and it swallows any failure, including a missing
	 * resource.
	 */
	public void loadResource(String resouce) {
		try {
			DataInputStream input = new DataInputStream(SpriteSheet.class.getResourceAsStream(resouce));
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[1024];
			int n;
			while ((n = input.read(buf)) != -1) {
				out.write(buf, 0, n);
			}
			byte[] bytes = out.toByteArray();
			input.close();
			parse(bytes, 0);
			bytes = null;
		} catch (Exception ex) {}
	}

	/**
	 * Reads a sprite resource: a big-endian int length, then the sheet in the little-endian
	 * layout parse reads. The kind set before the call decides which images are built at once.
	 */
	public void load(String resource) {
		try {
			DataInputStream input = new DataInputStream(SpriteSheet.class.getResourceAsStream(resource));
			int length = input.readInt();
			byte[] bytes = new byte[length];
			input.readFully(bytes);
			input.close();
			parse(bytes, 0);
			bytes = null;
			input = null;
			// Kind 0 keeps its packed data, because its sprites are decoded on each draw with
			// fixedPalettes, which initPalettes fills from the palettes just parsed.
			if (kind == 0) {
				SpriteSheet.current = this;
				initPalettes();
			} else if (kind != 1) {
				if (kind == 3) {
					// Kind 3 builds only the palette selected before loading.
					buildImages(frame, 0, -1, -1);
				} else {
					buildImages(0, 0, -1, -1);
					// Kind 55 also decodes sprites 138 to 144 with palette row 1.
					if (kind == 55) {
						buildImages(1, 138, 144, -1);
					}
				}
				if (kind == 2) {
					buildImages(1, 0, -1, -1);
				}
				// A sheet whose path contains /f5 or /f6 prebuilds palette rows 1 to 4, and /f5
				// adds rows 5 and 6.
				if (resource.indexOf("/f5") != -1 || resource.indexOf("/f6") != -1) {
					buildImages(1, 0, -1, -1);
					buildImages(2, 0, -1, -1);
					buildImages(3, 0, -1, -1);
					buildImages(4, 0, -1, -1);
					if (resource.indexOf("/f5") != -1) {
						buildImages(5, 0, -1, -1);
						buildImages(6, 0, -1, -1);
					}
					if (resource.indexOf("/f6") != -1) {
						buildImages(3, 0, -1, -1);
						buildImages(4, 0, -1, -1);
					}
				}
				// Once the packed data is dropped, sprites not built above can no longer be
				// decoded, so drawSprite skips them.
				clearPixels();
			}
		} catch (Exception other) {}
	}

	/**
	 * Reads the sections in a fixed order, each a 16-bit little-endian count before its table.
	 * index advances through all of them, so a section can only be found by reading everything
	 * before it. A short or malformed buffer throws inside the try and leaves the sheet partly
	 * filled.
	 */
	public void parse(byte[] bytes, int offset) {
		int index = offset;
		int palColors;
		int palSize;
		try {
			short version = (short)((bytes[index++] & 255) + ((bytes[index++] & 255) << 8));
			flags = (bytes[index++] & 255) + ((bytes[index++] & 255) << 8) + ((bytes[index++] & 255) << 16) + ((bytes[index++] & 255) << 24);
			hasExtra = (flags & 4096) != 0;
			count = (bytes[index++] & 255) + ((bytes[index++] & 255) << 8);
			if (count > 0) {
				if ((flags & 2) != 0) {
					offsetX = new byte[count];
					offsetY = new byte[count];
				}
				widths = new byte[count];
				heights = new byte[count];
				for (int i = 0; i < count; i++) {
					if ((flags & 2) != 0) {
						offsetX[i] = bytes[index++];
						offsetY[i] = bytes[index++];
					}
					widths[i] = bytes[index++];
					heights[i] = bytes[index++];
				}
			}
			int partCount = (bytes[index++] & 255) + ((bytes[index++] & 255) << 8);
			if (partCount > 0) {
				// Without bit 1024 all four fields are single signed bytes; with it, x and y are
				// 16-bit little-endian values.
				if ((flags & 1024) == 0) {
					partData = new short[partCount << 2];
					for (int i = 0; i < partData.length; i++) {
						partData[i] = (short) bytes[index++];
					}
				} else {
					partData = new short[partCount << 2];
					for (int i = 0; i < partData.length; i += 4) {
						partData[i] = (short) bytes[index++];
						partData[i + 1] = (short)((bytes[index++] & 255) + ((bytes[index++] & 255) << 8));
						partData[i + 2] = (short)((bytes[index++] & 255) + ((bytes[index++] & 255) << 8));
						partData[i + 3] = (short) bytes[index++];
					}
				}
			}
			int groupCount = (bytes[index++] & 255) + ((bytes[index++] & 255) << 8);
			if (groupCount > 0) {
				partCounts = new byte[groupCount];
				partStart = new short[groupCount];
				for (int i = 0; i < groupCount; i++) {
					partCounts[i] = bytes[index++];
					partStart[i] = (short)((bytes[index++] & 255) + ((bytes[index++] & 255) << 8));
				}
				if (!hasExtra) {
					// palColors is reused here only as the byte count, four per group.
					partExtra = new byte[palColors = groupCount << 2];
					for (int i = 0; i < palColors; i++) {
						partExtra[i] = bytes[index++];
					}
				}
			}
			int recordCount = (bytes[index++] & 255) + ((bytes[index++] & 255) << 8);
			if (recordCount > 0) {
				records = new byte[recordCount * 5];
				System.arraycopy(bytes, index, records, 0, records.length);
				index += records.length;
			}
			int groupCount2 = (bytes[index++] & 255) + ((bytes[index++] & 255) << 8);
			if (groupCount2 > 0) {
				this.groups = new byte[groupCount2];
				groupStart = new short[groupCount2];
				for (int i = 0; i < groupCount2; i++) {
					groups[i] = bytes[index++];
					groupStart[i] = (short)((bytes[index++] & 255) + ((bytes[index++] & 255) << 8));
				}
			}
			// A sheet with no sprites stops here, before any pixel or image block.
			if (count <= 0) {
				return;
			}
			if ((flags & 16777216) != 0) {
				version = (short)((bytes[index++] & 255) + ((bytes[index++] & 255) << 8));
				paletteCount = (bytes[index++] & 255);
				palSize = (bytes[index++] & 255);
				// Kind 55 reads a size byte of zero as 256 entries.
				if (kind == 55 && palSize == 0) {
					palSize = 256;
				}
				// Every entry that is not fully opaque is stored as 0.
				if (palettes == null && kind == 0) {
					palettes = new int[paletteCount][palSize];
					for (int i = 0; i < paletteCount; i++) {
						hasAlpha = true;
						for (int j = 0; j < palSize; j++) {
							palColors = (bytes[index++] & 255) + ((bytes[index++] & 255) << 8) + ((bytes[index++] & 255) << 16) + ((bytes[index++] & 255) << 24);
							if ((palColors & -16777216) != -16777216) {
								palColors = 0;
							}
							palettes[i][j] = palColors;
						}
					}
				} else if (kind == 1) {
					// Kind 1 skips the palette bytes, four per colour.
					index += paletteCount * palSize * 4;
				} else {
					pixels = new int[paletteCount][];
					for (int i = 0; i < paletteCount; i++) {
						pixels[i] = new int[palSize];
						// Colours are read only when the block's version is -30584.
						if (version == -30584) {
							for (int j = 0; j < palSize; j++) {
								palColors = (bytes[index++] & 255) + ((bytes[index++] & 255) << 8) + ((bytes[index++] & 255) << 16) + ((bytes[index++] & 255) << 24);
								if ((palColors & -16777216) != -16777216) {
									hasAlpha = true;
								}
								pixels[i][j] = palColors;
							}
						}
					}
				}
				maskType = (short)((bytes[index++] & 255) + ((bytes[index++] & 255) << 8));
				// mask and shift split a packed byte into a colour index and a run length. With
				// palSize 16, palColors starts at 15 and loops four times, giving mask 15 and
				// shift 4.
				if (maskType == 25840) {
					palColors = palSize - 1;
					mask = 1;
					shift = 0;
					while (palColors != 0) {
						palColors >>= 1;
						mask <<= 1;
						shift++;
					}
					mask--;
				}
				if (count > 0) {
					packedOffsets = new int[count];
					palColors = 0;
					// The first pass walks the length-prefixed chunks from a copy of index to sum
					// their sizes and record each start, so packed is allocated once; the second
					// pass copies the bytes. For example, lengths 10 and 6 give offsets 0 and 10
					// and a 16-byte array.
					palSize = index;
					for (int i = 0; i < count; i++) {
						int length = (bytes[palSize++] & 255) + ((bytes[palSize++] & 255) << 8);
						packedOffsets[i] = palColors;
						palSize += length;
						palColors += length;
					}
					packed = new byte[palColors];
					for (int i = 0; i < count; i++) {
						int length = (bytes[index++] & 255) + ((bytes[index++] & 255) << 8);
						System.arraycopy(bytes, index, packed, packedOffsets[i] & ~0, length);
						index += length;
					}
				}
			}
			if ((flags & 536870912) != 0) {
				// version now holds the embedded image's byte length; recordCount marks where the
				// image starts, and groupCount2 marks the palette blocks that follow it.
				version = (short)((bytes[index++] & 255) + ((bytes[index++] & 255) << 8));
				recordCount = index;
				groupCount2 = index + version;
				// groupCount is the number of palettes, with one image built per palette;
				// palColors is the colour count, where 0 means 256.
				groupCount = bytes[groupCount2++] & 255;
				palColors = bytes[groupCount2++] & 255;
				if (palColors == 0) {
					palColors = 256;
				}
				images = new Image[groupCount][1];
				// each image reuses the embedded file, patching in its own palette and transparency chunks
				for (int i = 0; i < groupCount; i++) {
					// Each palette block is palColors*3+4 bytes, for example 772 for 256 colours,
					// and is copied to 41 bytes into the image. Then palColors+4 bytes go 8 bytes
					// past its end, so the buffer is changed in place before each decode.
					palSize = palColors * 3 + 4;
					System.arraycopy(bytes, groupCount2, bytes, recordCount + 41, palSize);
					groupCount2 += palSize;
					System.arraycopy(bytes, groupCount2, bytes, recordCount + 41 + 8 + palSize, palColors + 4);
					groupCount2 += palColors + 4;
					images[i][0] = Image.createImage(bytes, recordCount, version);
				}
			}
		} catch (Exception ex) {}
	}

	public void clearPixels() {
		packed = null;
		packedOffsets = null;
	}

	/**
	 * Decodes sprites startFrame to endFrame, where endFrame -1 means the last sprite, with
	 * palette row paletteIndex into images. A fallback that is not negative instead shares that
	 * row's already built images. paletteIndex must be below paletteCount, the number of rows
	 * allocated on first use.
	 */
	public void buildImages(int paletteIndex, int startFrame, int endFrame, int fallback) {
		if ((flags & 536870912) != 0) {
			return;
		}
		if (count == 0) {
			return;
		}
		if (endFrame == -1) {
			endFrame = count - 1;
		}
		if (images == null) {
			images = new Image[paletteCount][];
		}
		if (images[paletteIndex] == null) {
			images[paletteIndex] = new Image[count];
		}
		if (fallback >= 0) {
			for (int i = startFrame; i <= endFrame; i++) {
				images[paletteIndex][i] = images[fallback][i];
			}
		} else {
			// decodePixels reads the palette at frame, so frame is switched to the target row here
			// and restored afterwards.
			int savedFrame = frame;
			frame = paletteIndex;
			for (int idx = startFrame; idx <= endFrame; idx++) {
				int width = widths[idx] & 255;
				int height = heights[idx] & 255;
				if (width > 0 && height > 0) {
					int[] pixels = null;
					try {
						pixels = decodePixels(idx, 0);
					} catch (RuntimeException ex) {}
					if (pixels != null) {
						// Alpha processing is turned on only for sprites that have some pixel not
						// fully opaque.
						boolean hasTransparent = false;
						int length = width * height;
						for (int px = 0; px < length; px++) {
							if ((pixels[px] & -16777216) != -16777216) {
								hasTransparent = true;
								break;
							}
						}
						images[paletteIndex][idx] = Image.createRGBImage(pixels, width, height, hasTransparent);
						pixels = null;
					}
				}
			}
			frame = savedFrame;
		}
	}

	public int getPartByte(int groupIdx, int offset) {
		return records[(groupStart[groupIdx] + offset) * 5 + 1] & 255;
	}

	public int getGroupCount(int index) {
		return groups[index] & 255;
	}

	public int getWidth(int index) {
		return widths[index] & 255;
	}

	/**
	 * Resolves one record to a part group and draws it. Bit 1 or 2 of flags chooses whether the
	 * record's x or y offset is added to the base or taken from it. For example, byte 0 equal to 5
	 * with attribute 0x40 gives part group 5 | 64<<2 = 261.
	 */
	public void drawRecord(Graphics g, int groupIdx, int partIdx, int x, int y, int flags, int baseX, int baseY) {
		int recOffset = (groupStart[groupIdx] + partIdx) * 5;
		int sprite = records[recOffset] & 255 | (records[recOffset + 4] & 192) << 2;
		int px;
		if ((flags & 1) != 0) {
			px = baseX + records[recOffset + 2];
		} else {
			px = baseX - records[recOffset + 2];
		}
		int py;
		if ((flags & 2) != 0) {
			py = baseY + records[recOffset + 3];
		} else {
			py = baseY - records[recOffset + 3];
		}
		// Because & binds tighter than ^, only the record's low four flag bits are toggled into
		// the caller's flags.
		drawPart(g, sprite, x - px, y - py, flags ^ records[recOffset + 4] & 15, px, py);
	}

	/**
	 * Draws each piece of a part group in order. When frame has bit 128 set, drawing is treated as
	 * mirrored for this one call: the bit is cleared first, and for kind 1, pieces whose sprite
	 * low byte is 101 are skipped.
	 */
	public void drawPart(Graphics g, int partGroup, int x, int y, int flags, int baseX, int baseY) {
		boolean mirrored = (frame & 128) != 0;
		frame &= -129;
		int partCount = partCounts[partGroup] & 255;
		for (int i = 0; i < partCount; i++) {
			// The shift applies to partStart+i, which selects the piece's four-short entry.
			if (!mirrored || kind != 1 || (partData[partStart[partGroup] + i << 2] & 255) != 101) {
				drawPiece(g, partGroup, i, x, y, flags, baseX, baseY);
			}
		}
	}

	public void drawPiece(Graphics g, int partGroup, int piece, int x, int y, int flags, int baseX, int baseY) {
		int baseIndex = partStart[partGroup] + piece << 2;
		int attrs = partData[baseIndex + 3] & 255;
		int sprite = partData[baseIndex] & 255 | (attrs & 192) << 2;
		int px;
		if ((flags & 1) != 0) {
			px = x - partData[baseIndex + 1];
		} else {
			px = x + partData[baseIndex + 1];
		}
		int py;
		if ((flags & 2) != 0) {
			py = y - partData[baseIndex + 2];
		} else {
			py = y + partData[baseIndex + 2];
		}
		// When flipped, the offset is negated and the sprite's width or height subtracted, so the
		// sprite mirrors around x or y. For example, x 50 with offset 10 and width 16 draws at 60
		// (spanning 60..76) when unflipped and at 24 (spanning 24..40) when flipped.
		if ((flags & 1) != 0) {
			px -= widths[sprite] & 255;
		}
		if ((flags & 2) != 0) {
			py -= heights[sprite] & 255;
		}
		drawSprite(g, sprite, px, py, flags ^ attrs & 15);
	}

	/**
	 * Draws a part group with a given palette row and then restores the previous frame, which also
	 * undoes drawPart's clearing of bit 128.
	 */
	public void drawFrame(Graphics g, int partGroup, int x, int y, int flags, int frame) {
		int saved = this.frame;
		this.frame = frame;
		drawPart(g, partGroup, x, y, flags, 0, 0);
		this.frame = saved;
	}

	/**
	 * Flag bit 1 flips horizontally, bit 2 flips vertically and bit 4 adds a quarter turn; how the
	 * image is obtained depends on kind.
	 */
	public void drawSprite(Graphics g, int index, int x, int y, int flags) {
		int frameIdx = frame;
		// Sheets built from an embedded image draw a clipped window of one shared image, using the
		// stored offsets; the clip is then reset to the full 128x160 screen.
		if ((this.flags & 536870912) != 0) {
			int region = flags & 1;
			int destX = x;
			int destY = y;
			int offsetX = this.offsetX[index] & 255;
			int offsetY = this.offsetY[index] & 255;
			int width = widths[index] & 255;
			int height = this.heights[index] & 255;
			g.setClip(destX, destY, width, height);
			if (region == 0) {
				g.drawImage(images[frameIdx][0], x - offsetX, y - offsetY, 0);
			} else {
				g.drawRegion(images[frameIdx][0], offsetX, offsetY, width, height, 2, x, y, 0);
			}
			g.setClip(0, 0, 128, 160);
			return;
		}
		Image image = null;
		int spriteWidth = widths[index] & 255;
		int spriteHeight = heights[index] & 255;
		if (spriteWidth <= 0 || spriteHeight <= 0) {
			return;
		}
		// Sprites that lie fully off the 128x160 screen are skipped, unless the kind is 1000 or
		// 1001.
		if ((x + spriteWidth < 0 || x >= 128) && kind != 1000 && kind != 1001) {
			return;
		}
		// Vertical culling applies to every kind.
		if (y + spriteHeight < 0 || y >= 160) {
			return;
		}
		if (kind != 0 && kind != 1) {
			if (kind != 1000 && kind != 1001) {
				// A prebuilt image is used when present; otherwise the sprite is decoded now,
				// which yields nothing once the packed data is dropped.
				if (images != null && images[frame] != null) {
					image = images[frame][index];
				}
				if (image == null) {
					int[] pixels = decodePixels(index, 0);
					if (pixels == null) {
						return;
					}
					image = Image.createRGBImage(pixels, spriteWidth, spriteHeight, hasAlpha);
				}
				int imgWidth = image.getWidth();
				int imgHeight = image.getHeight();
				int offsetX2 = 0;
				int offsetY2 = 0;
				// Flag combinations map to Sprite transforms: 1 to mirror (2), 2 to mirror-rot180
				// (1), 1|2 to rot180 (3), and 4 to rot90 (5). Adding 4 maps 1 to mirror-rot90 (7),
				// 2 to mirror-rot270 (4), and 1|2 to rot270 (6).
				if ((flags & 1) != 0) {
					if ((flags & 2) != 0) {
						if ((flags & 4) != 0) {
							g.drawRegion(image, offsetX2, offsetY2, imgWidth, imgHeight, 6, x, y, 0);
						} else {
							g.drawRegion(image, offsetX2, offsetY2, imgWidth, imgHeight, 3, x, y, 0);
						}
					} else if ((flags & 4) != 0) {
						g.drawRegion(image, offsetX2, offsetY2, imgWidth, imgHeight, 7, x, y, 0);
					} else {
						g.drawRegion(image, offsetX2, offsetY2, imgWidth, imgHeight, 2, x, y, 0);
					}
				} else if ((flags & 2) != 0) {
					if ((flags & 4) != 0) {
						g.drawRegion(image, offsetX2, offsetY2, imgWidth, imgHeight, 4, x, y, 0);
					} else {
						g.drawRegion(image, offsetX2, offsetY2, imgWidth, imgHeight, 1, x, y, 0);
					}
				} else if ((flags & 4) != 0) {
					g.drawRegion(image, offsetX2, offsetY2, imgWidth, imgHeight, 5, x, y, 0);
				} else {
					// Anchor 20 is TOP | LEFT.
					g.drawImage(image, x, y, 20);
				}
			} else {
				if (images != null && images[frame] != null) {
					image = images[frame][index];
				}
				if (image == null) {
					// Kinds 1000 and 1001 pass flags both to the decoder and, unchanged, as the
					// drawRegion transform.
					int[] pixels = decodePixels(index, flags);
					if (pixels == null) {
						return;
					}
					image = Image.createRGBImage(pixels, spriteWidth, spriteHeight, hasAlpha);
				}
				int offsetX3 = image.getWidth();
				int offsetY3 = image.getHeight();
				if (flags == 0) {
					g.drawImage(image, x, y, 20);
				} else {
					g.drawRegion(image, 0, 0, offsetX3, offsetY3, flags, x, y, 20);
				}
			}
		} else {
			if (kind == 1) {
				try {
					// Kind 1 draws from the shared rgbImages built by createImages, and any error
					// it raises is ignored.
					g.drawRegion(SpriteSheet.rgbImages[index], 0, 0, spriteWidth, spriteHeight, SpriteSheet.flipMode((flags & 1) != 0, (flags & 2) != 0), x, y, 0);
				} catch (Exception ignored) {}
			} else {
				if (images != null && images[frame] != null && images[frame][index] != null) {
					image = images[frame][index];
				} else {
					try {
						// Kind 0 decodes with the composite palette at frame, which initPalettes
						// builds.
						image = Image.createRGBImage(unpackPixels(index, 0, SpriteSheet.fixedPalettes[frame]), spriteWidth, spriteHeight, true);
					} catch (Exception ex) {
						return;
					}
				}
				if (image != null) {
					if (flags == 0) {
						g.drawImage(image, x, y, 0);
					} else {
						g.drawRegion(image, 0, 0, spriteWidth, spriteHeight, SpriteSheet.flipMode((flags & 1) != 0, (flags & 2) != 0), x, y, 0);
					}
				}
			}
		}
	}

	public int[] decodePixels(int index, int flags) {
		return unpackPixels(index, flags, pixels[frame]);
	}

	/**
	 * Decodes a sprite into the shared scratch buffer using the given palette, and returns null if
	 * the packed data was dropped or the palette is null. For kinds other than 55, 56 and 62 with
	 * a maskType other than 25840, the buffer is returned without being written.
	 */
	public int[] unpackPixels(int index, int flags, int[] palette) {
		if (packed == null || packedOffsets == null) {
			return null;
		}
		int width = widths[index] & 255;
		int height = this.heights[index] & 255;
		if (scratch == null) {
			scratch = new int[5000];
		}
		int[] out = scratch;
		int[] pal = palette;
		if (pal == null) {
			return null;
		}
		byte[] data = packed;
		int offset = packedOffsets[index] & ~0;
		int pos = 0;
		int total = width * height;
		// A byte above 127 starts a run of control-128 copies of the colour that the next byte
		// indexes; any other byte is one pixel. For example, 0x83 0x05 gives three pixels of
		// pal[5].
		if (kind == 55 || kind == 56 || kind == 62) {
			while (pos < total) {
				int control = data[offset++] & 255;
				if (control > 127) {
					int color = pal[data[offset++] & 255];
					for (int i = control - 128; i > 0; i--) {
						out[pos++] = color;
					}
				} else {
					out[pos++] = pal[control];
				}
			}
		} else if (maskType == 25840) {
			// Each byte holds a colour index in its low bits and the run length minus one above
			// them. With mask 15 and shift 4, 0x35 gives four pixels of pal[5].
			if ((flags & 1) == 0) {
				while (pos < total) {
					int control = data[offset++] & 255;
					int color = pal[control & mask];
					for (int i = control >> shift; i >= 0; i--) {
						out[pos++] = color;
					}
				}
			} else {
				// A mirrored decode fills each row right to left: row counts down from width, and
				// when it reaches 0, pos moves to the next row.
				int row = width;
				while (total > 0) {
					int control = data[offset++] & 255;
					int color = pal[control & mask];
					for (int i = control >> shift; i >= 0; i--) {
						out[pos + --row] = color;
						if (row <= 0) {
							row = width;
							pos += width;
						}
					}
					total -= (control >> shift) + 1;
				}
			}
		}
		return out;
	}

	/**
	 * For kinds 57 and 58, a change of row frees the old row's images and builds the new row's.
	 * scratch is enlarged to 88560 ints during the build, then replaced by a fresh array of its
	 * former length.
	 */
	public void setFrame(int frame) {
		if (this.frame != frame && (kind == 57 || kind == 58)) {
			int scratchLength = (scratch == null) ? 5000 : scratch.length;
			scratch = new int[88560];
			images[this.frame] = null;
			buildImages(frame, 0, -1, -1);
			scratch = new int[scratchLength];
		}
		this.frame = frame;
	}

	public int getFrame() {
		return frame;
	}

	/**
	 * Fills fixedPalettes rows 0 to 5 from the shared palettes, which a kind-0 load must have read
	 * first; rows 2 to 5 take nearly every range from palette 6 or 20.
	 */
	public static void initPalettes() {
		buildPalette(0, 19, 0, 0, 0, 0, 0, false, true, 0, 0);
		buildPalette(1, 19, 4, 4, 4, 4, 0, false, true, 4, 0);
		buildPalette(2, 6, 6, 6, 6, 6, 6, false, false, -1, 0);
		buildPalette(3, 6, 6, 6, 6, 6, 6, false, false, -1, 0);
		buildPalette(4, 20, 20, 20, 20, 20, 20, false, false, -1, 0);
		buildPalette(5, 20, 20, 20, 20, 20, 20, false, false, -1, 0);
	}

	/**
	 * Builds the first 32 entries of fixedPalettes[index] and leaves entries 32 and above
	 * untouched. bg -1 gives opaque black with entry 31 transparent; -2 gives all transparent
	 * except ranges from dark, dark2 and mid; -3 gives one fixed colour with entry 31 transparent.
	 * Any other bg copies each index range from a chosen source row.
	 */
	public static void buildPalette(int index, int bg, int dark, int mid, int dark2, int mid2, int eye, boolean eyeHighlights, boolean copyAccents, int idx2, int bg2) {
		if (bg == -1) {
			for (int i = 0; i < 32; i++) {
				fixedPalettes[index][i] = -16777216;
			}
			fixedPalettes[index][31] = 0;
		} else if (bg == -2) {
			for (int i = 0; i < 32; i++) {
				fixedPalettes[index][i] = 0;
			}
			System.arraycopy(palettes[dark], 2, fixedPalettes[index], 2, 8);
			System.arraycopy(palettes[dark2], 21, fixedPalettes[index], 21, 3);
			System.arraycopy(palettes[mid], 24, fixedPalettes[index], 24, 6);
		} else if (bg == -3) {
			for (int i = 0; i < 32; i++) {
				fixedPalettes[index][i] = -11184811;
			}
			fixedPalettes[index][31] = 0;
		} else {
			fixedPalettes[index][23] = palettes[bg2][23];
			fixedPalettes[index][20] = palettes[bg2][20];
			fixedPalettes[index][22] = palettes[bg2][22];
			System.arraycopy(palettes[mid2], 16, fixedPalettes[index], 16, 4);
			System.arraycopy(palettes[eye], 12, fixedPalettes[index], 12, 3);
			fixedPalettes[index][15] = palettes[bg2][15];
			fixedPalettes[index][31] = palettes[bg][31];
			System.arraycopy(palettes[dark], 1, fixedPalettes[index], 1, 4);
			System.arraycopy(palettes[dark2], 9, fixedPalettes[index], 9, 3);
			System.arraycopy(palettes[mid], 5, fixedPalettes[index], 5, 4);
			// With eyeHighlights, entries 29 and 30 come from the eye row; otherwise they come
			// from dark and bg.
			if (eyeHighlights) {
				fixedPalettes[index][29] = palettes[eye][14];
				fixedPalettes[index][30] = palettes[eye][13];
			} else {
				fixedPalettes[index][30] = palettes[bg][31];
				fixedPalettes[index][29] = palettes[dark][4];
			}
			if (copyAccents) {
				if (idx2 >= 0) {
					fixedPalettes[index][28] = palettes[idx2][28];
					System.arraycopy(palettes[idx2], 24, fixedPalettes[index], 24, 2);
				} else {
					fixedPalettes[index][28] = palettes[dark][4];
					System.arraycopy(palettes[dark], 3, fixedPalettes[index], 24, 2);
				}
				System.arraycopy(palettes[dark], 2, fixedPalettes[index], 26, 2);
			} else {
				System.arraycopy(palettes[mid2], 17, fixedPalettes[index], 26, 3);
				if (idx2 >= 0) {
					System.arraycopy(palettes[idx2], 24, fixedPalettes[index], 24, 2);
				} else {
					System.arraycopy(palettes[dark], 3, fixedPalettes[index], 24, 2);
				}
			}
			// Entries 21 to 23 finally come from palettes[3], and entry 0 from mid2.
			System.arraycopy(palettes[3], 21, fixedPalettes[index], 21, 3);
			if (index == 2 || index == 3) {
				fixedPalettes[index][0] = palettes[6][0];
			}
			fixedPalettes[index][0] = palettes[mid2][0];
		}
	}

	/**
	 * Maps flip flags to Sprite transforms: none gives 0, vertical gives 1 (mirror-rot180),
	 * horizontal gives 2 (mirror), and both give 3 (rot180).
	 */
	public static int flipMode(boolean horizontal, boolean vertical) {
		if (horizontal) {
			if (vertical) {
				return 3;
			}
			return 2;
		} else if (vertical) {
			return 1;
		} else {
			return 0;
		}
	}

	/**
	 * Sets the clip to rows 6 to 153 when MenuScreen.state is 11 and to the full 128x160
	 * otherwise, and the clip stays set after return. It selects the palette row only for kinds 0
	 * to 3, then draws the part group with flip bits 1 and 2 built from the booleans.
	 */
	public void drawTransformed(Graphics g, int x, int y, boolean flipX, boolean flipY, int partGroup, int frame) {
		if (MenuScreen.state == 11) {
			g.setClip(0, 6, 128, 148);
		} else {
			g.setClip(0, 0, 128, 160);
		}
		if (kind == 0 || kind == 1 || kind == 2 || kind == 3) {
			this.frame = frame;
		}
		drawPart(g, partGroup, x, y, (flipX ? 1 : 0) | (flipY ? 2 : 0), 0, 0);
	}

	/**
	 * Builds the shared rgbImages that kind-1 drawing uses by decoding every sprite with composite
	 * palette row 2, then drops this sheet's packed data. A later call replaces the images for all
	 * sheets.
	 */
	public void createImages() {
		SpriteSheet.rgbImages = new Image[count];
		for (int i = count - 1; i >= 0; i--) {
			int width = widths[i] & 255;
			int height = heights[i] & 255;
			SpriteSheet.rgbImages[i] = Image.createRGBImage(unpackPixels(i, 0, fixedPalettes[2]), width, height, true);
		}
		clearPixels();
	}
}
