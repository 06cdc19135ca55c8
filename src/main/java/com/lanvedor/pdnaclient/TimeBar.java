package com.lanvedor.pdnaclient;

import com.lanvedor.pdnaclient.utils.PdnaClientUtils;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.SortedMap;

import javax.swing.JComponent;
import javax.swing.JPanel;

import org.apache.commons.collections.map.MultiValueMap;

/*
 * Implements a custom widget to show video scene tagging and matching.
 */
public class TimeBar extends JComponent {

	// Main bar definition
	public static final int BAR_HEIGHT = 10;    
	private static final int TAG_HEIGHT = 3;    
	private static final String LEFT_ARROW = "\u25C4";
	private static final String RIGHT_ARROW = "\u25BA";
	private static final String ZERO_TIME = "0.0";
	
	// Main panel holding the component
	private JPanel parentPanel;
	
	// Positions of scenes along the whole video
	private int[] scenePos;

	// Total length of scenes including beginning and ending fillers
	private int totSize;

	// Total time of video in tenths of a second
	private int totTime;

	// Size of parent panel
	private int parentSize;
	
	// Matching Frames
	private transient MultiValueMap matchingFrames;

	// Tagged Frames
	private transient Map<Integer, String> taggedFrames;
	
	// Frame which is currently focused (at the top of the bar)
	private transient Integer focusedFrame;	

	// Frame which match should be highlighted
	private transient Integer matchFrame;
	
	// Duration of each scene in the video
	private List<Integer> durations;
	
	// Is the video the source or target of the match
	private boolean isSource;	

	/*
	 * Constructor
	 */
	public TimeBar() {
		// The bar reports itself opaque, so Swing expects it to paint its whole bounds and does
		// not paint the parent beneath it.
		init();
	}

	/*
	 * Initialize object
	 */
	private void init() {
		setOpaque(true);
	}

	/*
	 * Paint matching, tagged and focused scenes plus the time ticks
	 */
	@Override
	public void paintComponent( Graphics g ) {
		
		// paint the background: an opaque component fills its whole bounds, so no earlier
		// focus or match marks stay behind
		super.paintComponent(g);
		g.setColor(getBackground());
		g.fillRect(0, 0, getWidth(), getHeight());
		
		// Paint each matching frame
		if( matchingFrames != null ) {
			g.setColor(VideoPanel.MATCH_COLOR);			
			// The source side highlights the map's keys. The target side highlights values(),
			// which for a MultiValueMap holds the targets of every key together.
			Collection<Integer> matchList = (isSource ? matchingFrames.keySet() : matchingFrames.values());
			for( Integer frame : matchList ) {
				// Matches fill the band below the tag strip. Tags are then painted into the top
				// TAG_HEIGHT rows, and focus is painted last over everything.
				g.fillRect(getSceneCoord(frame), TAG_HEIGHT, getSceneWidth(frame), BAR_HEIGHT);
			}
		}
		
		// Paint the tagged frames
		if( taggedFrames != null ) {
			for( Map.Entry<Integer,String> frameTag : taggedFrames.entrySet() ) {
				// Tag values must be strings Color.decode accepts, such as "#FF0000". Anything
				// else throws NumberFormatException during painting.
				g.setColor( Color.decode( frameTag.getValue() ) );			
				g.fillRect(getSceneCoord(frameTag.getKey()), 0, getSceneWidth(frameTag.getKey()), TAG_HEIGHT);				
			}
		}

		// Paint the focused frame on top
		if( !isSource && (matchFrame != null) && (matchingFrames != null) ) {
			g.setColor(VideoPanel.FOCUS_COLOR);			
			// On the target side, focus marks every target matched to the highlighted source frame
			// rather than the single focused frame.
			Collection<Integer> targetList = (ArrayList<Integer>) matchingFrames.get(matchFrame);
			for( Integer frame : targetList ) {
				g.fillRect(getSceneCoord(frame), 0, getSceneWidth(frame), BAR_HEIGHT);					
			}
		}
		else if( focusedFrame != null ) {
			g.setColor(VideoPanel.FOCUS_COLOR);			
			g.fillRect(getSceneCoord(focusedFrame), 0, getSceneWidth(focusedFrame), BAR_HEIGHT);	
		}
		
		// Paint the ticks
		paintTicks(g);		
	}
	
	/*
	 * Paint graphics for the beginning time, ending time, and movement keys.
	 */
	private void paintTicks(Graphics g) {
		
		// Calculate beginning time position
		int leftTick = parentSize * parentSize / totSize / 2;
		
		// Calculate ending time position
		int rightTick = parentSize - leftTick;
		
		// Calculate whether there needs to be spaces around the time string
		double time = totTime / 10.0;
		// Short times are padded with spaces so the label keeps roughly the same width left of the
		// right tick. For example, 5.3 gets two spaces and 42.0 gets one.
		String pad = (time < 10) ? "  " : (time < 100) ? " " : "";
		
		// Set colors and symbols
		g.setFont(PdnaClientUtils.LABEL_FONT_BOLD);
		g.setColor(Color.BLACK);
		g.fillRect(leftTick-2, 0, 2, TAG_HEIGHT+1);
		g.drawString(ZERO_TIME, leftTick+2, TAG_HEIGHT+6);
		g.fillRect(rightTick, 0, 2, TAG_HEIGHT+1);
		g.drawString(pad+time, rightTick-28, TAG_HEIGHT+6);

		// Set key symbols
		g.setFont(PdnaClientUtils.LABEL_FONT_WIDGET);

		g.drawString(LEFT_ARROW, leftTick-12, TAG_HEIGHT+6);
		g.drawString(RIGHT_ARROW, rightTick+2, TAG_HEIGHT+6);
	}

	/*
	 * Set the which frames to highlight on the bar
	 */
	public void setMatchingFrames(MultiValueMap matchingFrames) {
		this.matchingFrames = matchingFrames;
	}	
	
	/*
	 * Set the which frame to highlight on the bar
	 */
	public void setMatchFrame(Integer matchFrame) {
		this.matchFrame = matchFrame;
	}	
	
	/*
	 * Set the focused frame
	 */
	public void setFocusedFrame(Integer focusedFrame) {
		this.focusedFrame = focusedFrame;
	}

	/*
	 * Get the position of the indicated frame
	 * Used for scrolling the parent
	 */
	public int getScenePos(int frame) {
		// The result is a scroll offset that puts the frame in the centre of the parent. Because
		// scenePos already includes the leading half-panel filler, the first frame gives 0.
		return scenePos[frame]-parentSize/2;
	}
	
	/*
	 * Is this frame a match?
	 */
	public boolean isMatching(int frame) {
		if( matchingFrames == null )
			return false;
		
		if( isSource )
			return matchingFrames.keySet().contains(frame);
		else
			return matchingFrames.values().contains(frame);
	}
	
	/*
	 * Get the position of this frame reduced by the ratio between 
	 * video panel and parent size
	 */
	private int getSceneCoord( int frame) {
		// This scales unscaled scene units to bar pixels. For example, scenePos 600 with
		// parentSize 400 and totSize 2400 gives 100.
		return (scenePos[frame]*parentSize)/totSize;
	}

	/*
	 * Get the coordinate converted to the index in the viedo
	 */
	public int getSceneIndex( int pos ) {
		// The bar pixel is mapped back to scene units. A position inside the leading filler
		// returns -1, and a position past the last scene start returns the last index.
		int adjPos = pos*totSize/parentSize;
		for (int n = 0; n < scenePos.length; n++) {
			if (adjPos < scenePos[n]){
				return n - 1;
			}			
		}
		return scenePos.length - 1;		
	}
	
	/*
	 * Get width of a particular scene adjusted for the ratio
	 * between video panel and parent
	 */
	private int getSceneWidth(int frame) {
		int w;
		if( frame+1 < scenePos.length ) {
			// Rounding up keeps very short scenes at least one pixel wide.
			w = (int) Math.ceil((double)((scenePos[frame+1]-scenePos[frame])*parentSize)/totSize);
		} 
		else {
			// Special width calculation for last scene
			w = (int) Math.ceil((double)((totSize-parentSize/2-scenePos[frame])*parentSize)/totSize);
		}
		return w;
	}
	
	/*
	 * Setup the component
	 */
	public void setup( JPanel parentPanel, boolean isSource, MultiValueMap matchingFrames, List<Integer> durations) {
		
		// Set match
		this.matchingFrames = matchingFrames;
		this.durations = durations;
		this.isSource = isSource;
		this.parentPanel = parentPanel;
		
		// Set scenes
		setScenes();		
		
		// Set background layout
		parentPanel.setLayout(new BorderLayout());
		// Clearing the parent first means that calling setup again replaces the bar instead of
		// adding a second one.
		parentPanel.removeAll();
		parentPanel.add(this);
	}

	/*
	 * Calculate scene positions and sizes based on video panel
	 */	
	private void setScenes() {
		
		// The parent must already be laid out. Its width sets both the filler size and the scale
		// used for every coordinate.
		parentSize = parentPanel.getWidth();
		
		// Adjust positions for start/end time information
		int curSize = parentSize/2;
		int duration;	
		
		// These positions use the same units as VideoPanel: half the parent width of filler, then
		// duration*TIME_TICK per scene. For example, width 400 and durations [10,5] give scenePos
		// [200,240] and totSize 460.
		scenePos = new int[durations.size()];
		
		// Calculate the position of each scene along the full video
		int n=0;
		totTime = 0;
		for( Integer durationValue : durations ) {
			duration = durationValue.intValue();
			scenePos[n++] = curSize;			
			curSize += duration * VideoPanel.TIME_TICK;
			// totTime is the sum of the durations, in tenths of a second.
			totTime += duration;
		}
		
		// Calculate the total width of the video
		totSize = curSize + parentSize/2;
		
		this.setPreferredSize(new Dimension(parentSize, BAR_HEIGHT));
	}	
	
	/*
	 * Set the tag frames
	 */
	public void setTaggedFrames(SortedMap<Integer,String> taggedFrames) {
		this.taggedFrames = taggedFrames;
		this.repaint();
	}
	
	/* 
	 * Adjust scene sizes when window resizes
	 */
	public void adjustSize(){
		setScenes();
		// The preferred size changes here, so layout must run again before the repaint.
		revalidate();
		repaint();
	}
}
