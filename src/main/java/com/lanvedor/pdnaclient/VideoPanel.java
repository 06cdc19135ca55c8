package com.lanvedor.pdnaclient;

import com.lanvedor.pdnaclient.utils.PdnaClientUtils;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.BevelBorder;
import javax.swing.border.Border;

import org.apache.commons.collections.map.MultiValueMap;

/*
 * Implements a custom widget which provides support to tagged scenes and matching.
 */
public class VideoPanel extends JPanel {
	
	// Scene box height
	private static final int SCENE_HEIGHT = 18;
	
	// Scene box spacing for each time unit		
	public static final int TIME_TICK = 4;	
	
	// Background color of non-matching scene box
	public static final Color NO_MATCH_COLOR = new JLabel().getBackground();
	
	// Background color of matching scene box (light blue)
	public static final Color MATCH_COLOR = new Color(173, 216, 230);

	// Background color of focus scene box (transparency)	
	public static final Color FOCUS_COLOR = new Color(100, 100, 100, 75);
	
	// Scene box border
	public static final Border BORDER = BorderFactory.createBevelBorder(BevelBorder.RAISED);
	
	// Main panel holding the component
	private JPanel parentPanel;
	
	// Positions of scenes along the whole view
	private int[] scenePos;
	
	// Matching frames. Key is source frame, value is list of matching target frames
	private transient Map<Integer,ArrayList<Integer>> matchingFrames;
	
	// Flag indicating whether video is the source of the match or target
	private boolean isSource;
	
	private Box.Filler filler1 = null;
	private Box.Filler filler2 = null;
	
	/**
	 * This is the sum of the scene label widths, excluding both fillers.
	 */
	int totSize = 0;
	
	/* 
	 * Constructor
	 */
	public VideoPanel(JPanel parentPanel) {
		this.parentPanel = parentPanel;
		init();
	}
	
	/*
	 * Initialize components
	 */
	private void init() {	
		BoxLayout layout = new BoxLayout(this, BoxLayout.LINE_AXIS);
		setLayout(layout);	
	}		
	
	/**
	 * After a reset, getIndexAtPos and getPosAtIndex return -1.
	 */
	public void reset() {
		scenePos = null;
	}


	/*
	 * Update view with a new frame set
	 */
	public void setScenes(List<Integer> durations) { 
		
		removeAll();	
		totSize = 0;

		// Fillers of half the parent width on each side let the first and last scenes be scrolled
		// to the centre.
		Dimension dim = new Dimension(parentPanel.getWidth()/2,0);
		filler1 = new Box.Filler(dim, dim, dim);
		add(filler1);
		
		scenePos = new int[durations.size()];
		
		int size;	
		int n = 0;
		for( Integer durationValue : durations ) {
			int duration = durationValue.intValue();
			size = duration * TIME_TICK;		
			JLabel sceneLabel = new JLabel();
			// Only scenes of at least one second (10 tenths) show text. Every scene gets the
			// duration as a tooltip. For example, duration 25 gives a 100 px label reading "2.5".
			if( duration >= 10 )
				sceneLabel.setText(Double.toString(duration/10.0));
			sceneLabel.setToolTipText(Double.toString(duration/10.0));
			sceneLabel.setOpaque(true);			
			sceneLabel.setBorder(BORDER);
						
			sceneLabel.setMinimumSize(new Dimension(size, SCENE_HEIGHT));
			sceneLabel.setMaximumSize(new Dimension(size, SCENE_HEIGHT));
			sceneLabel.setFont(PdnaClientUtils.LABEL_FONT_BOLD);
			sceneLabel.setForeground(Color.GRAY);
			add(sceneLabel);
			// Positions start at 0 after the leading filler, unlike TimeBar, where they include
			// the filler width.
			scenePos[n++] = totSize;
			totSize += size;
		}
		
		filler2 = new Box.Filler(dim, dim, dim);
		add(filler2);	
		
		// The width is the scenes plus both half-width fillers, so the two halves add up to the
		// full parent width.
		setPreferredSize(new Dimension(totSize+parentPanel.getWidth(), SCENE_HEIGHT+2));
	}
	
	/* 
	 * Get the index at a position in the view
	 */
	public int getIndexAtPos(int pos){
		if( scenePos != null ) {
			for (int n = 0; n < scenePos.length; n++) {
				// This returns -1 only for negative positions, because scenePos[0] is 0. Positions
				// past the last start map to the last scene.
				if (pos < scenePos[n]){
					return n - 1;
				}			
			}
			return scenePos.length - 1;
		}
		return -1;
	}
	
	/* 
	 * Get the position of a frame
	 */
	public int getPosAtIndex(int index){
		// The result is -1 when scenes are unset or the index is past the end.
		if( scenePos != null && index < scenePos.length) {
			return scenePos[index];
		}
		return -1;
	}
	
	/* 
	 * Retrieve the number of frames in the view
	 */
	public int getNumFrames(){
		return scenePos.length;
	}	
	
	/*
	 * Highlight the matching scenes
	 */
	public void matchScenes(MultiValueMap matchingFrames, boolean isSource) {
		// A raw MultiValueMap is stored in this typed field. Each key is a source frame, and its
		// value is the list of matching target frames.
		this.matchingFrames = matchingFrames;		
		this.isSource = isSource;
		
		Collection<Integer> matchSet;
		
		// First reset all scenes to not matched color
		for( Component comp : getComponents() ) 
			if( comp instanceof JLabel )
				((JLabel)comp).setBackground(NO_MATCH_COLOR);
		
		// Retrieve either source or target keys
		matchSet = (isSource ? matchingFrames.keySet() : matchingFrames.values());
		
		// Highlight frames which should be matched
		for( Integer frame : matchSet ) {
			
			int frameIndex = frame.intValue();
			// The offset is one because component 0 is the leading filler.
			Component comp = getComponent(frameIndex+1);
			
			if( comp instanceof JLabel ) {				
				((JLabel)comp).setBackground(MATCH_COLOR);
			}
		}
	}
	
	/*
	 * Get index of the frame that corresponds to this iframe
	 */
	public int getMatchIndex(int index) {
		if( matchingFrames == null )
			return -1;

		if( isSource ) {
			if( matchingFrames.get(index) != null ) {
				// Only the first target of a source frame is used.
				return matchingFrames.get(index).get(0);
			}
		}
		else {
			for( Map.Entry<Integer,ArrayList<Integer>> entry  : matchingFrames.entrySet() ) {
				// Each source is matched against the first target only. The first such key in map
				// iteration order is returned.
				if( entry.getValue().get(0) == index) {
					return entry.getKey().intValue();
				}
			}
		}
		return -1;
	}	
	
	/*
	 * Get next frame that matches the source
	 */
	public int getNextMatchIndex(int frameIndex) {
		if( matchingFrames != null ) {
			// This returns the first key in iteration order that is greater than frameIndex. That
			// is the nearest match only when keys iterate in ascending order.
			Set<Integer> keySet = matchingFrames.keySet();
			for( Integer key : keySet ) {
				int index = key.intValue();
				if( frameIndex < index ) 
					return index;
			}
		}
		return -1;
	}	
	
	/*
	 * Get previous frame that matches the source
	 */
	public int getPreviousMatchIndex(int frameIndex) {
		if( matchingFrames != null ) {
			List<Integer> keyList = new LinkedList<Integer>(matchingFrames.keySet());
			Collections.reverse(keyList);
			for( Integer key : keyList ) {
				int index = key.intValue();
				if( frameIndex > index ) 
					return index;
			}
		}
		return -1;
	}	
	
	/*
	 * Get next frame that does not match the source
	 */
	public int getNextNonMatchIndex(int frameIndex) {
		// Only keys, which are source frames, count as matched, whatever isSource is.
		Set<Integer> keySet = matchingFrames.keySet();
		int index = frameIndex + 1;
		while( index < getNumFrames() ) {
			if( !keySet.contains(index) ) 
				return index;
			index++;
		}
		return -1;
	}	
	
	/*
	 * Get previous frame that does not match the source
	 */
	public int getPreviousNonMatchIndex(int frameIndex) {
		Set<Integer> keySet = matchingFrames.keySet();
		int index = frameIndex - 1;
		while( index >= 0 ) {
			if( !keySet.contains(index) ) 
				return index;
			index--;
		}
		return -1;
	}	
	
	/* 
	 * Adjust scene sizes when the window size changes 
	 */	
	public void adjustSize() {	
		Dimension dim = new Dimension(parentPanel.getWidth()/2,0);
		// Before setScenes has run, the fillers are null and this call does nothing.
		if( (filler1 != null) && (filler2 != null) ) {
			filler1.changeShape(dim, dim, dim);
			filler2.changeShape(dim, dim, dim);
			setPreferredSize(new Dimension(totSize+parentPanel.getWidth(), SCENE_HEIGHT+2));
		}
	}
	
}
