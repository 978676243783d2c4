/*
 * Builds a multi-layer sprite from a map resource whose header gives cell size and grid, loading
 * each layer against one image and frame table chosen by isBird. Each image is loaded once and
 * kept in a static field; activeTable is static too, so the latest constructor's choice applies to
 * every instance.
 */
package battle;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Image;

public final class SpriteSet {
	PartLayer[] layers;

	int cellSize;
	int columns;
	int rows;
	int widthPx;
	int heightPx;

	static Image bossImage;
	static Image birdImage;

	Image image;
	static short[] activeTable;

	static short[] birdTable = { 87, 0, 67, 45, 0, 42, 87, 25, 0, 0, 87, 42, 87, 45, 64, 40, 0, 67, 46, 43, 46,
			85, 45, 43 };

	final static short[] bossTable = { 43, 80, 30, 14, 144, 0, 34, 37, 38, 0, 44, 38, 228, 27, 14, 30, 0, 48, 58, 25,
			184, 60, 34, 34, 58, 38, 43, 33, 82, 0, 50, 26, 184, 34, 44, 26, 215, 0, 32, 27, 0, 73, 59, 7, 0, 80, 43,
			14, 132, 0, 9, 18, 82, 26, 11, 11, 92, 89, 24, 8, 218, 60, 28, 35, 101, 26, 43, 33, 101, 59, 46, 30, 147,
			37, 37, 34, 178, 0, 37, 34, 38, 38, 16, 7, 73, 71, 19, 25, 162, 71, 16, 22, 147, 71, 15, 25, 0, 0, 38, 48,
			92, 71, 6, 17 };

	public SpriteSet(int index, boolean isBird) {

		// Stream layout: cellSize, columns, rows and layer count as shorts, one skipped byte per
		// layer, then each layer's data.
		DataInputStream stream = new DataInputStream(new ByteArrayInputStream(BattleCanvas.loadMapBytes(index)));

		if (isBird) {

			if (birdImage == null) {
				birdImage = BattleCanvas.loadImage("/bird.png");

			}

			activeTable = birdTable;
			image = birdImage;

		} else {

			if (bossImage == null) {
				bossImage = BattleCanvas.loadImage("/boss.png");
			}

			activeTable = bossTable;
			image = bossImage;

		}

		try {
			cellSize = stream.readShort();
			columns = stream.readShort();

			// e.g. 15 columns of 20 px give 300 px.
			widthPx = columns * cellSize;
			rows = stream.readShort();
			heightPx = rows * cellSize;

			short layerCount = stream.readShort();
			layers = new PartLayer[layerCount];

			for (int layerIndex = 0; layerIndex < layerCount; layerIndex++) {

				layers[layerIndex] = new PartLayer();

				// The per-layer byte is read and discarded.
				stream.readByte();

			}

			// A layer that fails to load is skipped, and the remaining layers still read from the
			// same stream.
			for (int i = 0; i < layerCount; i++) {
				try {
					layers[i].load(image, activeTable, cellSize, stream);

				} catch (Exception e) {

				}
			}

		} catch (IOException e) {

		}
	}

	/**
	 * Layers draw in array order, so later layers cover earlier ones.
	 */
	final void drawAt(int x, int y) {
		for (int p = 0; p < layers.length; p++) {
			layers[p].drawAt(x, y);
		}
	}
}
