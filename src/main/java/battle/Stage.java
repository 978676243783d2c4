/*
 * Builds a stage from map bytes: it reads the grid size, the tile layers and a list of placed
 * entries, then, if any entry has kind 8, sorts the list by x, splits it into segments between
 * consecutive kind-8 markers, fills each segment's SlotPool with the other entries and sizes
 * BattleCanvas.enemies to the busiest segment. The draw methods choose layers by
 * BattleCanvas.stageIndex.
 */
package battle;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

import javax.microedition.lcdui.Image;

public final class Stage
{
	int cellSize;
	int heightPx;
	int columns;
	int[] xs;
	int[] kinds;
	int widthPx;
	int rows;
	int[] ys;


	SlotPool[] segments;

	// Maximum slot count across all segments (used to size enemies array)
	int maxSegmentLength;
	
	PartLayer[] layers;

	public Stage(Image tileImage, int mapId, short[] regionTable)
	{

		 
		// Ids 7 and up read the map one lower, so ids 6 and 7 load the same data.
		if (mapId >= 7)
		{
			mapId--;
		}
		DataInputStream stream = new DataInputStream(new ByteArrayInputStream(BattleCanvas.loadMapBytes(mapId)));
		int markerCount = 0;
		try
		{
			this.cellSize = stream.readShort();
			this.columns = stream.readShort();
			this.widthPx = this.columns * this.cellSize;
			this.rows = stream.readShort();
			this.heightPx = this.rows * this.cellSize;
			short layerCount = stream.readShort();
			this.layers = new PartLayer[layerCount];
			// One byte per layer precedes all layer bodies and is skipped.
			for (int i = 0; i < layerCount; i++)
			{
				this.layers[i] = new PartLayer();
				stream.readByte();
			}
			for (int i = 0; i < layerCount; i++)
			{
				this.layers[i].load(tileImage, regionTable, this.cellSize, stream);
			}
			short count = stream.readShort();
			this.xs = new int[count];
			this.ys = new int[count];
			this.kinds = new int[count];
			for (int i = 0; i < count; i++)
			{
				// Each entry is five unsigned bytes: x, y, two skipped, kind.
				this.xs[i] = stream.read();
				this.ys[i] = stream.read();
				stream.read();
				stream.read();
				this.kinds[i] = stream.read();
				if (this.kinds[i] == 8)
				{
					markerCount++;
				}
			}
			stream.close();
		}
		catch (Exception e)
		{
		}

		// Without kind-8 markers no segments or enemy slots are built.
		if (markerCount <= 0)
		{
			return;
		}
		// Bubble sort by x that moves ys and kinds along with each swap.
		for (int pass = 0; pass < this.xs.length; pass++)
		{
			for (int j = 0; j < this.xs.length - 1 - pass; j++)
			{
				if (this.xs[j] > this.xs[j + 1])
				{
					int tx = this.xs[j + 1];
					int ty = this.ys[j + 1];
					int tk = this.kinds[j + 1];
					this.xs[j + 1] = this.xs[j];
					this.xs[j] = tx;
					this.ys[j + 1] = this.ys[j];
					this.ys[j] = ty;
					this.kinds[j + 1] = this.kinds[j];
					this.kinds[j] = tk;
				}
			}
		}

		if (markerCount > 0)
		{
			this.segments = new SlotPool[markerCount - 1];
			for (int i = 0; i < this.segments.length; i++)
			{
				this.segments[i] = new SlotPool();
			}
		}
		int segIdx = 0;
		byte segmentSpawns = 0;
		for (int i = 0; i < this.xs.length; i++)
		{
			// x is scaled by 8 (10 becomes 80) only after sorting, so the order holds.
			this.xs[i] = this.xs[i] << 3;
			if (this.segments != null)
			{
				// Each marker closes the current segment and opens the next, with -1 meaning
				// unset: markers at 80, 160, 240 give segments [80,160] and [160,240], each ending
				// up counting the entries between its own two markers.
				if (this.kinds[i] == 8)
				{
					if (this.segments[segIdx].startX != -1 && this.segments[segIdx].endX != -1)
					{
						segIdx++;
					}
					if (this.segments[segIdx].startX == -1)
					{
						this.segments[segIdx].startX = this.xs[i];
					} else if (this.segments[segIdx].endX == -1)
					{
						this.segments[segIdx].endX = this.xs[i];
					}
					if (this.segments[segIdx].startX != -1 && this.segments[segIdx].endX != -1 && segIdx < markerCount - 2)
					{
						this.segments[segIdx + 1].startX = this.xs[i];
					}					this.segments[segIdx].spawnCount = segmentSpawns;
					segmentSpawns = 0;
				}
				if (this.kinds[i] != 8)
				{
					segmentSpawns++;
				}
			}
		}

		byte spawnIndex = 0;
		int dataIdx = -1;
		if (this.segments != null)
		{
			for (int i = 0; i < this.segments.length; i++)
			{
				this.segments[i].allocateSlots(this.segments[i].spawnCount);
				if (this.segments[i].spawnCount > this.maxSegmentLength)
				{
					this.maxSegmentLength = this.segments[i].spawnCount;
				}
			}
			// Other entries go, in x order, into the segment opened by the latest marker, numbered
			// from 0 within it.
			for (int i = 0; i < this.xs.length; i++)
			{
				if (this.kinds[i] == 8)
				{
					spawnIndex = 0;
					dataIdx++;
				}
				if (this.kinds[i] != 8)
				{
					this.segments[dataIdx].spawns[spawnIndex].x = this.xs[i];
					this.segments[dataIdx].spawns[spawnIndex].y = this.ys[i];
					this.segments[dataIdx].spawns[spawnIndex].kind = (byte) this.kinds[i];
					spawnIndex++;
				}
			}
			BattleCanvas.enemies = new Fighter[this.maxSegmentLength];
			for (int i = 0; i < BattleCanvas.enemies.length; i++)
			{
				BattleCanvas.enemies[i] = new Fighter();
			}
		}
	}

	final void drawNearLayers()
	{
		// Near layers: 3 for stages up to 7, except 2 for stages 2 and 4; 2 above 7.
		int layerCount = 1;
		if (BattleCanvas.stageIndex <= 7)
		{
			layerCount = 3;
		}
		if (BattleCanvas.stageIndex == 4)
		{
			layerCount = 2;
		}
		if (BattleCanvas.stageIndex == 2 || BattleCanvas.stageIndex > 7)
		{
			layerCount = 2;
		}
		for (int i = 0; i < layerCount; i++)
		{
			this.layers[i].drawAt(BattleCanvas.cameraX, BattleCanvas.cameraY);
		}
	}

	final void drawFarLayers()
	{
		// Stage 6 adds layer 3, and stages above 7 add layer 2, the one drawNearLayers leaves out
		// for them.
		if (BattleCanvas.stageIndex == 6)
		{
			this.layers[3].drawAt(BattleCanvas.cameraX, BattleCanvas.cameraY);
		}
		if (BattleCanvas.stageIndex > 7)
		{
			this.layers[2].drawAt(BattleCanvas.cameraX, BattleCanvas.cameraY);
		}
	}
}
