/*
 * Streams a large tiled map into the scene in segments: it works out which map segments lie around
 * given points, marks them in a grid, then loads missing segments and drops unmarked ones. Points
 * come from a fixed scene point, from a straight walk from that point to an entity, or from every
 * point of a movement path; each point goes through getMinorMapByContainerCoordinates, and
 * fillMapGrids merges the results before one changeMap call. Loaded segments live in loadedMap,
 * which loader threads and the caller share through two synchronized accessors, while every attach
 * and detach of scene entities is posted to the update thread. attachMap sorts each segment's
 * layers into four group entities stacked by z-index.
 */
package com.symenix.engine.tmx;

import com.google.common.collect.Sets;
import com.symenix.engine.exception.LomServerCommunicateException;
import com.symenix.util.LomActivityHolder;

import java.util.List;
import java.util.Set;

import org.andengine.entity.Entity;
import org.andengine.entity.IEntity;
import org.andengine.entity.modifier.PathModifier;
import org.andengine.extension.tmx.TMXLayer;
import org.andengine.extension.tmx.TMXTiledMap;
import org.andengine.util.math.MathUtils;

public class LomQuestMapContainer extends Entity {
	private final LomTmxHandler tmxHandler;
	private final LomTmxConfig tmxConfig;
	/**
	 * One cell per map segment, indexed [x][y], null until that segment's TMXTiledMap has been
	 * fetched; loader threads write it, so it is touched only through setLoadedMap and
	 * getLoadedMap.
	 */
	private final TMXTiledMap loadedMap[][];
	
	/**
	 * Groups that receive each segment's layers; the z-indexes 10 to 40 set in the constructor
	 * keep every background layer below every tree-bottom layer, and so on up to the tree tops,
	 * whichever segment a layer comes from.
	 */
	private final IEntity background;
	private final IEntity treeBottom;
	private final IEntity hill;
	private final IEntity treeTop;

	/**
	 * Positions in a segment's layer list after any Collision layer has been removed; the tree-top
	 * layer is taken from the end of the list, not from a fixed index.
	 */
	private static final int BACKGROUND_INDEX = 0;
	private static final int TREEBOTTOM_INDEX = 1;
	private static final int HILL_INDEX = 2;

	public LomQuestMapContainer(final LomTmxHandler tmxHandler, float width, float height) {
		super(0f, 0f, width, height);
		this.tmxHandler = tmxHandler;
		tmxConfig = tmxHandler.getLomTmxConfig();
		
		loadedMap = new TMXTiledMap[tmxConfig.getMapSegXSize()][tmxConfig.getMapSegYSize()];
		
		float mapWidth = width;
		float mapHeight = height;
		float absoluteCenterX = mapWidth * 0.5f;
		float absoluteCenterY = mapHeight * 0.5f;

		this.background = new Entity(absoluteCenterX, absoluteCenterY, mapWidth, mapHeight);
		this.background.setZIndex(10);
		this.attachChild(this.background);

		this.treeBottom = new Entity(absoluteCenterX, absoluteCenterY, mapWidth, mapHeight);
		this.treeBottom.setZIndex(20);
		this.attachChild(this.treeBottom);

		this.hill = new Entity(absoluteCenterX, absoluteCenterY, mapWidth, mapHeight);
		this.hill.setZIndex(30);
		this.attachChild(this.hill);

		this.treeTop = new Entity(absoluteCenterX, absoluteCenterY, mapWidth, mapHeight);
		this.treeTop.setZIndex(40);
		this.attachChild(this.treeTop);
	}


	public void loadMinorMap() {
		loadMinorMap(true);
	}

	/**
	 * Without async loading this always runs; with it, only when the handler reports a sliced map.
	 * It marks the segments around one fixed scene point and loads them, and because the grid
	 * starts all zero, any loaded segment not around that point is unloaded.
	 */
	public void loadMinorMap(boolean isAsync) {
		if(tmxHandler.isSliced() || !isAsync) {
			Set<Integer>[] mapIndexes = getMinorMapBySceneCoordinates(568f, 320f);
			int[][] mapGrids = new int[tmxConfig.getMapSegXSize()][tmxConfig.getMapSegYSize()];
			fillMapGrids(mapIndexes, mapGrids);
			changeMap(mapGrids, isAsync);
		}
	}

	/**
	 * Marks segments along the straight line from the fixed scene point, converted to container
	 * coordinates, to the entity's own x and y, sampling every 50 units, then marks the end point
	 * and swaps the set in the background. For example, from (0, 0) to (120, 0) the distance is
	 * 120 and factorX is 1, so samples fall at x 0, 50 and 100, then at 120.
	 */
	public void loadMinorMapFromFocusToDest(IEntity entity) {
		float sceneX = entity.getX();
		float sceneY = entity.getY();
		float[] containerCoordinates =
				convertSceneCoordinatesToLocalCoordinates(568f, 320f);
		float initX = containerCoordinates[0];
		float initY = containerCoordinates[1];
		float diffX = sceneX - initX;
		float diffY = sceneY - initY;
		final float distance = MathUtils.distance(initX, initY, sceneX, sceneY);
		// These are the absolute direction cosines; the zero checks keep 0/0 out when start and
		// end coincide, and in that case the loop does not run and only the end point is marked.
		float factorX = diffX == 0f ? 0f : Math.abs(diffX / distance);
		float factorY = diffY == 0f ? 0f : Math.abs(diffY / distance);
		float signX = (diffX >= 0f ? 1 : -1);
		float signY = (diffY >= 0f ? 1 : -1);
		int[][] mapGrids = new int[tmxConfig.getMapSegXSize()][tmxConfig.getMapSegYSize()];
		float diffYTmp = 0f;
		float diffXTmp = 0f;
		float distanceTmp = 0f;
		while(Math.abs(distanceTmp) < Math.abs(distance)) {
			float x = initX + diffXTmp;
			float y = initY + diffYTmp;
			Set<Integer>[] mapIndexes = getMinorMapByContainerCoordinates(x, y);
			fillMapGrids(mapIndexes, mapGrids);
			diffXTmp += (50 * signX * factorX);
			diffYTmp += (50 * signY * factorY);
			distanceTmp += 50;
		}
		// The strict test in the loop always stops sampling short of the destination, so the end
		// point is marked here.
		Set<Integer>[] mapIndexes = getMinorMapByContainerCoordinates(sceneX, sceneY);
		fillMapGrids(mapIndexes, mapGrids);
		changeMap(mapGrids);
	}

	/**
	 * Marks the segments around each waypoint of the path, in container coordinates, and loads
	 * them in the background; points between waypoints are not sampled.
	 */
	public void loadMinorMapByPath(PathModifier.Path path) {
		float[] coordinatesX = path.getCoordinatesX();
		float[] coordinatesY = path.getCoordinatesY();
		int[][] mapGrids = new int[tmxConfig.getMapSegXSize()][tmxConfig.getMapSegYSize()];
		for(int i=0; i<coordinatesX.length; i++) {
			float x = coordinatesX[i];
			float y = coordinatesY[i];
			Set<Integer>[] mapIndexes = getMinorMapByContainerCoordinates(x, y);
			fillMapGrids(mapIndexes, mapGrids);
		}
		changeMap(mapGrids);
	}

	/**
	 * Sets every (x, y) pair of the two index sets to 1 and never clears a cell, so calls for
	 * several points build their union, and cells left at 0 are unloaded by changeMap.
	 */
	public void fillMapGrids(Set<Integer>[] mapIndexes,
			int[][] mapGrids) {
		Set<Integer> xList = mapIndexes[0];
		Set<Integer> yList = mapIndexes[1];
		for(int x : xList) {
			for(int y : yList) {
				mapGrids[x][y] = 1;//0 means to null, 1 means to load/show
			}
		}
	}

	public Set<Integer>[] getMinorMapBySceneCoordinates(float sceneX, float sceneY) {
		float[] containerCoordinates =
				convertSceneCoordinatesToLocalCoordinates(sceneX, sceneY);
		float containerLocalX = containerCoordinates[0];
		float containerLocalY = containerCoordinates[1];
		Set<Integer>[] mapIndexes =
				getMinorMapByContainerCoordinates(containerLocalX, containerLocalY);
		return mapIndexes;
	}

	/**
	 * convert coordinates of container to coordinates of map,
	 * get index of current map grid,
	 * collect the neighbouring grid indexes around it
	 * if index out of bound, adjust to value of bound
	 * @param containerLocalX
	 * @param containerLocalY
	 * @return Set<Integer>[2] mapIndexes
	 * mapIndexes[0] : index of map in X axis
	 * mapIndexes[1] : index of map in Y axis
	 */
	public Set<Integer>[] getMinorMapByContainerCoordinates(float containerLocalX, float containerLocalY) {
		// The container's center is placed on the map's center, so a local point shifts by half
		// the size difference: with a map 4000 wide and a container 1000 wide, local x 500 becomes
		// map x 2000.
		float mapLocalX = (tmxConfig.getMapWidth() * 0.5f)
				- (getWidth() * 0.5f)
				+ containerLocalX;

		float mapLocalY = (tmxConfig.getMapHeight() * 0.5f)
				- (getHeight() * 0.5f)
				+ containerLocalY;
		
		float currentMapIndexFloatX = mapLocalX / tmxConfig.getMapSegWidth();
		// Truncation toward zero sends small negatives to 0, and values at or past the last
		// segment clamp to XSize - 1. Example: map x 2500, segments 1000 wide and 4 across give
		// 2.5, index 2, and the set {0, 1, 2, 3}, that is, two segments behind, the current one,
		// and 3 because 2.5 is not a whole number.
		int currentMapIndexIntX = (int)(currentMapIndexFloatX >= tmxConfig.getMapSegXSize()?tmxConfig.getMapSegXSize()-1:currentMapIndexFloatX);

		Set<Integer> xList = Sets.newHashSet();
		if(currentMapIndexIntX-0 >= 0)
			xList.add(currentMapIndexIntX-0);
		else
			xList.add(0);

		if(currentMapIndexIntX-1 >= 0)
			xList.add(currentMapIndexIntX-1);
		if(currentMapIndexIntX-2 >= 0)
			xList.add(currentMapIndexIntX-2);

		// The next segment is added only when the point is not exactly on a segment boundary and
		// that segment exists.
		if(currentMapIndexFloatX > currentMapIndexIntX) {
			if(currentMapIndexIntX+1 < tmxConfig.getMapSegXSize())
				xList.add(currentMapIndexIntX+1);
		}

		// Y indexes are chosen like X, then each is stored as (YSize - 1) - index. Example: with
		// YSize 3 and 0.4, index 0 becomes row 2 and the next segment 1 becomes row 1, giving {2,
		// 1}.
		float currentMapIndexFloatY = mapLocalY / tmxConfig.getMapSegHeight();
		int currentMapIndexIntY = (int)(currentMapIndexFloatY >= tmxConfig.getMapSegYSize()?tmxConfig.getMapSegYSize()-1:currentMapIndexFloatY);

		// Y indexes are flipped: grid row 0 is at the top of the map
		Set<Integer> yList = Sets.newHashSet();
		// A negative index fails this test and falls back to row YSize - 1, the row for index 0.
		if((tmxConfig.getMapSegYSize()-1) - currentMapIndexIntY < tmxConfig.getMapSegYSize())
			yList.add((tmxConfig.getMapSegYSize()-1) - currentMapIndexIntY);
		else
			yList.add(tmxConfig.getMapSegYSize()-1);

		if(currentMapIndexIntY-1 >= 0)
			yList.add((tmxConfig.getMapSegYSize()-1) - (currentMapIndexIntY-1));
		if(currentMapIndexIntY-2 >= 0)
			yList.add((tmxConfig.getMapSegYSize()-1) - (currentMapIndexIntY-2));

		if(currentMapIndexFloatY > currentMapIndexIntY) {
			if(currentMapIndexIntY+1 < tmxConfig.getMapSegYSize())
				yList.add((tmxConfig.getMapSegYSize()-1) - (currentMapIndexIntY+1));
		}

		@SuppressWarnings("unchecked")
		Set<Integer>[] mapIndexes = new Set[]{xList, yList};
		return mapIndexes;
	}

	/**
	 * Synchronized because loader threads started by changeMap write cells while the calling
	 * thread reads them.
	 */
	private synchronized void setLoadedMap(int x, int y, TMXTiledMap tmxTiledMap) {
		loadedMap[x][y] = tmxTiledMap;
	}

	private synchronized TMXTiledMap getLoadedMap(int x, int y) {
		return loadedMap[x][y];
	}

	public void changeMap(int[][] mapGrids) {
		changeMap(mapGrids, true);
	}

	/**
	 * Walks every cell: a marked cell with no map fetches it, and an unmarked cell with a map is
	 * cleared. In async mode each fetch runs on its own new thread; otherwise it blocks the
	 * caller. In both modes scene entities are attached and detached only on the update thread.
	 */
	public void changeMap(int[][] mapGrids, boolean isAsync) {
		for(int xIndex=0; xIndex<tmxConfig.getMapSegXSize(); xIndex++) {
			for(int yIndex=0; yIndex<tmxConfig.getMapSegYSize(); yIndex++) {
				TMXTiledMap tmxTiledMap = getLoadedMap(xIndex, yIndex);
				if(mapGrids[xIndex][yIndex] == 1 && tmxTiledMap == null) {				//1 : load and create new mapTile entities if it is null
					final int xIndexToBeLoad = xIndex, yIndexToBeLoad = yIndex;
					Runnable task = new Runnable() {							
						@Override
						public void run() {
							try {
								// The cell is stored before the attach is posted, so from then on
								// later changeMap calls see it as loaded and do not fetch it
								// again.
								TMXTiledMap loadTmxTiledMap = tmxHandler.getTmxTiledMap(xIndexToBeLoad, yIndexToBeLoad);															
								setLoadedMap(xIndexToBeLoad, yIndexToBeLoad, loadTmxTiledMap);
								LomActivityHolder.getActivity().runOnUpdateThreadNonNested(new Runnable() {									
									@Override
									public void run() {									
										attachMap(loadTmxTiledMap);
										// Each attach is followed by a sort so the new layers take
										// their place by z-index within each group.
										sortMapChildren();	
									}
								});
							} catch (LomServerCommunicateException e) {
								// If loading fails, the cell stays null, so the next changeMap
								// with that cell marked requests it again; the loader thread and
								// the caller go on without it.
							}
						}
					};
					if(isAsync)
						new Thread(task).start();
					else
						task.run();
				} else if(mapGrids[xIndex][yIndex] != 1 && tmxTiledMap != null) {  //erase tile entities from loadedMap, and unassign(set) null to it 
					// The layer list is taken before the cell is cleared, so the posted detach
					// still has the layers to remove.
					final List<TMXLayer> tmxLayers = tmxTiledMap.getTMXLayers();
					LomActivityHolder.getActivity().runOnUpdateThreadNonNested(new Runnable() {						
						@Override
						public void run() {
							for(TMXLayer tmxLayer: tmxLayers) {
								tmxLayer.detachSelf();
							}
						}
					});
					// Cleared at once rather than on the update thread, so a later changeMap that
					// marks this cell fetches the segment again.
					setLoadedMap(xIndex, yIndex, null);
				}
			}
		}
	}

	/**
	 * Runs on the update thread after a segment is fetched and needs at least 3 layers. With 3,
	 * the last layer is the hill layer and goes only into the hill group; with 4, the fourth is
	 * the tree top; with 5 or more, the fourth joins the hill group, the last is the tree top, and
	 * any layers in between are never attached.
	 */
	public void attachMap(TMXTiledMap tmxTiledMap) {
		List<TMXLayer> tmxLayers = tmxTiledMap.getTMXLayers();
		// A leading layer named Collision is taken out of the list and its texture unloaded, so it
		// is never shown and the indexes below count from the first visible layer.
		if("Collision".equals(tmxLayers.get(0).getName())) {
			TMXLayer collisionLayer = tmxLayers.remove(0);
			collisionLayer.getTexture().unload();
		}
		TMXLayer background = tmxLayers.get(BACKGROUND_INDEX);
		// Each layer takes the segment map's position and z-index, so within a group the layers of
		// different segments are placed and ordered by their segment.
		background.setPosition(tmxTiledMap);
		background.setZIndex(tmxTiledMap.getZIndex());

		TMXLayer treeBottom = tmxLayers.get(TREEBOTTOM_INDEX);
		treeBottom.setPosition(tmxTiledMap);
		treeBottom.setZIndex(tmxTiledMap.getZIndex());

		TMXLayer hill = tmxLayers.get(HILL_INDEX);
		hill.setPosition(tmxTiledMap);
		hill.setZIndex(tmxTiledMap.getZIndex());

		TMXLayer treeTop = tmxLayers.get(tmxLayers.size() - 1);
		treeTop.setPosition(tmxTiledMap);
		treeTop.setZIndex(tmxTiledMap.getZIndex());

		// Layers without a texture, or already attached to a parent, are skipped, so calling this
		// again for the same map never attaches a layer twice.
		if(background.getTexture() != null && background.getParent()==null)
			this.background.attachChild(background);

		if(treeBottom.getTexture() != null && treeBottom.getParent()==null)
			this.treeBottom.attachChild(treeBottom);

		if(hill.getTexture() != null && hill.getParent()==null)
			this.hill.attachChild(hill);

		if (tmxLayers.size() > 4) {
			TMXLayer hillTop = tmxLayers.get(HILL_INDEX + 1);
			hillTop.setPosition(tmxTiledMap);
			hillTop.setZIndex(tmxTiledMap.getZIndex());
			if(hillTop.getTexture() != null && hillTop.getParent()==null)
				this.hill.attachChild(hillTop);
		}

		if(treeTop.getTexture() != null && treeTop.getParent()==null)
			this.treeTop.attachChild(treeTop);
	}

	/**
	 * Passing false marks each group for a re-sort by z-index instead of sorting at once.
	 */
	public void sortMapChildren() {
		background.sortChildren(false);
		treeBottom.sortChildren(false);
		hill.sortChildren(false);
		treeTop.sortChildren(false);
	}


	public IEntity getBackground() {
		return background;
	}

	public IEntity getTreeBottom() {
		return treeBottom;
	}

	public IEntity getHill() {
		return hill;
	}

	public IEntity getTreeTop() {
		return treeTop;
	}

}
