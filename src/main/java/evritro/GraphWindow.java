package evritro;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.geom.Rectangle2D;

import javax.swing.BorderFactory;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.border.Border;

import evritro.expressions.IntegerDistribution;

/**
 * Builds and shows a window with a bar or line graph of the distributions and a colored legend
 * with one cell per series.
 */
public class GraphWindow {
	
	// Randomized color section.
	/** Minimum RGB value (0.0 - 1.0). */
	public static final float[] MIN_RGB = new float[] { 0f, 0f, 0f };
	/** Maximum RGB value (0.0 - 1.0). */
	public static final float[] MAX_RGB = new float[] { 0.5f, 0.5f, 0.5f };
	
	/**
	 * Whether the probability graph always goes down to y = 0 or just to the minimum.
	 */
	private static final boolean PROB_GRAPH_TO_ZERO = true;
	
	// Labels / Text Section
	/** The number of scale labels to show along the side of the graph. */
	private static final int NUM_PROB_SCALE_LABELS = 5;
	/** Scale label max size before truncation. */
	private static final int MAX_PROB_SCALE_LENGTH = 6;
	/** Color of labels drawn by axes. */
	private static final Color AXES_LABEL_COLOR = Color.BLACK;
	private static final float AXES_LABEL_FONTSIZE = 9f;
	
	/** How long to make axis "tick marks" going in towards the center of the graph. */
	private static final int AXIS_TICK_SIZE_INSIDE = 0;
	/** How long to make axis "tick marks" going out away from the center of the graph. */
	private static final int AXIS_TICK_SIZE_OUTSIDE = 5;
	/** How much padding to leave around labels for clarity. */
	private static final int AXIS_LABEL_PAD = 5;
	
	/** Text color for legend at bottom of window. */
	private static final Color LEGEND_TEXT_COLOR = Color.WHITE;
	
	/** Graph background color. */
	private static final Color GRAPH_BG_COLOR = Color.WHITE;
	
	// Window section.
	private JFrame graphWindow;
	private JPanel contentPane;
	private GraphPanel graphPanel;
	private JPanel legendPanel; 
	
	// Information section.
	private int fillMode;
	/** Randomly chosen color per series. */
	private Color[] seriesColors;
	private double[][] data;
	
	private double probMin;
	private double probMax;
	private int seriesMin;
	private int seriesMax;
	private int dataXMin;
	private int dataXMax;
	
	/**
	 * Constructor will make graph based on array of integer distributions.
	 * @param dists distributions to graph.
	 * @param graphMode 0 for one series per distribution, 1 for one series per value.
	 * @param fillMode 0 for filled bars, 1 for outline lines.
	 * @param opacity alpha of the series colors.
	 * @throws Exception if the graph mode is invalid.
	 */
	public GraphWindow(IntegerDistribution[] dists, int graphMode, int fillMode, float opacity) throws Exception {
		
		this.fillMode = fillMode;
		
		// Get min and max x.
		int minX = dists[0].getMin();  
		// The array must hold at least one distribution, since the first one seeds the x range
		// before the loop compares the rest.
		int maxX = dists[0].getMax();
		for(int i = 1; i < dists.length; i++) {
			
			if(dists[i].getMin() < minX) minX = dists[i].getMin();
			if(dists[i].getMax() > maxX) maxX = dists[i].getMax();
		}
		
		// Load the data...
		switch(graphMode) {
			
			case EvriTroMainWindow.GRAPH_MODE_DISTRIBUTION:
				
				this.seriesColors = new Color[dists.length]; // per series.
				
				// same for both...
				this.seriesMin = 0;
				this.seriesMax = dists.length - 1;
				// The x range is widened by one column on each side. For example, min 3 and max 18
				// give x from 2 to 19, which is 18 columns.
				this.dataXMin = minX - 1;
				this.dataXMax = maxX + 1;
				
				// Rows are indexed by series minus seriesMin and columns by x minus dataXMin, so
				// both start at zero.
				this.data = new double[(this.seriesMax - this.seriesMin + 1)][this.dataXMax - this.dataXMin + 1];
				
				// 1 series for each distribution.
				for(int s = this.seriesMin ; s <= this.seriesMax; s++) {
					// 1 data point for each x.
					for(int d = this.dataXMin; d <= this.dataXMax; d++) {
						this.data[s - this.seriesMin][d - this.dataXMin] = dists[s].getProbOf(d);
					}
				}
				
				break;
			
			// This is mode 0 transposed: each value becomes a series, and the x axis becomes the
			// distribution index.
			case EvriTroMainWindow.GRAPH_MODE_COMPARISON:
				
				// same for both modes...
				this.seriesMin = minX;
				this.seriesMax = maxX;
				this.dataXMin = 0;
				this.dataXMax = dists.length - 1;
				
				this.seriesColors = new Color[this.seriesMax - this.seriesMin + 1]; // per series.
				this.data = new double[this.seriesMax - this.seriesMin + 1][this.dataXMax - this.dataXMin + 1];
				
				// 1 series for each number (x).
				for(int s = this.seriesMin ; s <= this.seriesMax; s++) {
					
					for(int d = this.dataXMin; d <= this.dataXMax; d++) {
						this.data[s - this.seriesMin][d - this.dataXMin] = dists[d].getProbOf(s);
					}
				}
				
				break;
				
			// Error case.
			default:
				// The dialog is shown before throwing so the user sees the error even if the
				// caller ignores the exception.
				JOptionPane.showMessageDialog(null, "Invalid graph mode specified.", "Graph error", JOptionPane.ERROR_MESSAGE);
				throw new Exception("Invalid graph data mode.");
		}
		
		// Randomize colors.
		for(int i = 0; i < this.seriesColors.length; i++) this.seriesColors[i] = randColor(opacity);
		
		// Get min/max probabilities for vertical scale.
		this.probMin = 0d;
		// probMin starts at 0, so the vertical scale always includes zero and only drops below it
		// for a negative probability.
		this.probMax = this.data[0][0];
		for(int s = 0; s < this.data.length; s++) {  // series
			for(int d = 0; d < this.data[s].length; d++) {  // prob values
				if(this.data[s][d] < this.probMin) this.probMin = this.data[s][d];
				if(this.data[s][d] > this.probMax) this.probMax = this.data[s][d];
			}
		}
		
		// Make graph window.
		this.graphWindow = new JFrame("EvriTro graph");
		// This cast relies on the default JFrame content pane being a JPanel.
		this.contentPane = (JPanel) this.graphWindow.getContentPane();
		this.contentPane.setLayout(new BorderLayout());
		this.graphPanel = new GraphPanel(this);
		this.contentPane.add(this.graphPanel, BorderLayout.CENTER);
		
		// Make legend.
		this.legendPanel = new JPanel(new GridLayout(1, seriesMax - this.seriesMin + 1));
		this.legendPanel.setBorder(BorderFactory.createEtchedBorder());
		for(int s = this.seriesMin; s <= this.seriesMax; s++) {
			
			JLabel thisLabel = new JLabel(Integer.toString(s), JLabel.CENTER);
			thisLabel.setOpaque(true);
			thisLabel.setForeground(LEGEND_TEXT_COLOR);
			thisLabel.setBackground(this.seriesColors[s - this.seriesMin]);
			this.legendPanel.add(thisLabel);
		}
		this.contentPane.add(this.legendPanel, BorderLayout.SOUTH);
		
		// pack() must come before showing so the 400x300 preferred size of the graph panel plus
		// the legend sets the window size.
		this.graphWindow.pack();
		this.graphWindow.show();
		this.graphWindow.repaint();
	}
	
	/**
	 * Class to represent the layer to draw the graph, bars or lines themselves, in.
	 * This is separate to allow easier alignment/placement of the labels on the borders.
	 */
	protected static class GraphPanel extends JPanel {
		
		private final GraphWindow model;
		
		public GraphPanel(GraphWindow model) {
			
			this.model = model;
			this.setPreferredSize(new Dimension(400, 300));
			
			this.setBackground(GRAPH_BG_COLOR);
			
			// GraphBorder is an inner class, so it needs a GraphWindow instance to read the data
			// and range fields.
			this.setBorder(model.new GraphBorder());
		}
		
		public void paintComponent(Graphics g) {
			
			// Background.
			super.paintComponent(g);
			
			// Actual labels are drawn on the borders.
			
			// Data.
			Insets in = this.getInsets();
			int leftEdge = in.left;
			int rightEdge = this.getWidth() - in.right;
			int topEdge = in.top;
			int bottomEdge = this.getHeight() - in.bottom;
			
			// Integer division leaves leftover pixels unused at the right. For example, 380 px
			// over 18 columns gives 21 px each, with 2 px spare.
			int dataWidth = (rightEdge - leftEdge) / (this.model.dataXMax - this.model.dataXMin + 1);
			// This is pixels per unit of probability. probMax must exceed probMin, or the divisor
			// is zero.
			double probHeight = (bottomEdge - topEdge) / (this.model.probMax - this.model.probMin); // px per unit prob.
			
			// Paint for every series present in data.
			for(int s = 0; s < this.model.data.length; s++) {
				
				// Colors are indexed like the data rows, so series s always draws in
				// seriesColors[s].
				g.setColor(this.model.seriesColors[s]);
				
				// Switch for fill style. 
				switch(this.model.fillMode) {
				
					// For FILL mode, one bar per data point.
					case EvriTroMainWindow.FILL_MODE_RECT:
						for(int d = 0; d < this.model.data[s].length; d++) {	
							
							// The height is truncated toward zero, so very small probabilities
							// draw nothing.
							int height = (int) (this.model.data[s][d] * probHeight); // px for prob.
							// Swing y grows downward, so each bar starts at bottomEdge minus its
							// height and ends on the axis.
							g.fillRect(leftEdge + d * dataWidth, bottomEdge - height, dataWidth, height);
						}	
						break;
					
					// For OUTLINE mode, connected lines through the series' data points.
					case EvriTroMainWindow.FILL_MODE_LINE:
						int lastLineX = leftEdge;
						// Line points sit at the left edge of each column, the same x where the
						// matching bar would start.
						int lastLineY = bottomEdge - (int) (this.model.data[s][0] * probHeight);
						for(int d = 1; d < this.model.data[s].length; d++) {
							
							int newLineX = leftEdge + d * dataWidth;
							int newLineY = bottomEdge - (int) (this.model.data[s][d] * probHeight);
							g.drawLine(lastLineX, lastLineY, newLineX, newLineY);
							lastLineX = newLineX;
							lastLineY = newLineY;
						}
						break;
					
					default: break;
				}
			}
		}
	}
	
	/**
	 * Class to represent the labels of the graph.
	 */
	protected class GraphBorder implements Border {
		
		/** Insets. */
		private Insets in;
		
		/**
		 * Insets start at zero and are recomputed on each paintBorder. The panel reads them in
		 * paintComponent, which Swing calls before the border paints, so the data area follows the
		 * previous paint's insets.
		 */
		public GraphBorder() {
			
			in = new Insets(0, 0, 0, 0);
		}

		public Insets getBorderInsets(Component c) {return this.in;}

		public boolean isBorderOpaque() {return true;}
		
		/**
		 * Draws labels on this border.
		 * @param c
		 * @param g
		 * @param x
		 * @param y
		 * @param width
		 * @param height
		 */
		public void paintBorder(Component c, Graphics g, int x, int y, int width, int height) {
			
			g.setColor(AXES_LABEL_COLOR);
			g.setFont(g.getFont().deriveFont(AXES_LABEL_FONTSIZE));
			
			String[] xLabels = new String[dataXMax - dataXMin + 1];
			for(int i = 0; i < xLabels.length; i++) xLabels[i] = Integer.toString(dataXMin + i);
			
			String[] yLabels = new String[NUM_PROB_SCALE_LABELS];
			for(int i = 0; i < yLabels.length; i++) {
				// Labels are evenly spaced from probMin to probMax. For example, 0 to 0.2 with 5
				// labels gives 0.0, 0.05, 0.1, 0.15 and 0.2. Long values are cut to 6 characters,
				// so 0.1111111 becomes 0.1111.
				yLabels[i] = Double.toString(probMin + ((probMax - probMin) * i / (yLabels.length - 1)));
				if(yLabels[i].length() > MAX_PROB_SCALE_LENGTH) 
					yLabels[i] = yLabels[i].substring(0, MAX_PROB_SCALE_LENGTH);
			}
			
			// Measure labels to size the insets.
			FontMetrics metrics = g.getFontMetrics();
			int maxXHeight = -1;
			int maxXWidth = -1;
			Rectangle2D[] xBounds = new Rectangle2D[xLabels.length];
			for(int i = 0; i < xLabels.length; i++) {
				
				xBounds[i] = metrics.getStringBounds(xLabels[i], g);
				if(xBounds[i].getWidth() > maxXWidth) maxXWidth = (int) xBounds[i].getWidth();
				if(xBounds[i].getHeight() > maxXHeight) maxXHeight = (int) xBounds[i].getHeight();
			}
			int maxYHeight = -1;
			int maxYWidth = -1;
			Rectangle2D[] yBounds = new Rectangle2D[yLabels.length];
			for(int i = 0; i < yLabels.length; i++) {
				
				yBounds[i] = metrics.getStringBounds(yLabels[i], g);
				if(yBounds[i].getWidth() > maxYWidth) maxYWidth = (int) yBounds[i].getWidth();
				if(yBounds[i].getHeight() > maxYHeight) maxYHeight = (int) yBounds[i].getHeight();
			}
			
			// Can now know/set correct insets, and get local version as well.
			this.in = new Insets(maxYHeight / 2 + AXIS_LABEL_PAD, maxYWidth + AXIS_LABEL_PAD * 2, maxXHeight + AXIS_LABEL_PAD * 2, AXIS_LABEL_PAD);
			// Step between drawn x labels so they don't overlap.
			int xInterval =  ((maxXWidth + AXIS_LABEL_PAD) * xLabels.length / (c.getWidth() - this.in.left)) + 1;
			// Get key coordinates.
			int leftEdge = this.in.left;
			// This divides by the same column count as dataWidth in GraphPanel, so ticks line up
			// with bar edges.
			int xInc = (c.getWidth() - this.in.left - this.in.right) / xLabels.length;
			int bottomEdge = c.getHeight() - this.in.bottom;
			// Five labels span four gaps, so the last label lands on the top inset.
			int yInc = (c.getHeight() - this.in.top - this.in.bottom) / (yLabels.length - 1);
			
			// Draw axes.
			g.drawLine(leftEdge, bottomEdge, c.getWidth() - this.in.right, bottomEdge);
			g.drawLine(leftEdge, this.in.top, leftEdge, bottomEdge);
			
			// Tick marks - x axis
			for(int i = 0; i <= xLabels.length; i++) {
				
				// The loop runs one past the last column so both outer edges get a tick.
				g.drawLine(leftEdge + i * xInc, bottomEdge - AXIS_TICK_SIZE_INSIDE, leftEdge + i * xInc, bottomEdge + AXIS_TICK_SIZE_OUTSIDE);
			}
			// Tick marks - y axis
			for(int i = 0; i < yLabels.length; i++) {
				
				g.drawLine(leftEdge - AXIS_TICK_SIZE_OUTSIDE, bottomEdge - i * yInc, leftEdge + AXIS_TICK_SIZE_INSIDE, bottomEdge - i * yInc);
			}
			
			// Draw y labels.
			for(int i = 0; i < yLabels.length; i++) g.drawString(yLabels[i], AXIS_LABEL_PAD, bottomEdge - i * yInc + (int) (yBounds[i].getHeight() / 2));
			
			// Draw x labels.
			for(int i = 0; i < xLabels.length; i += xInterval) g.drawString(xLabels[i], leftEdge + i * xInc, c.getHeight() - AXIS_LABEL_PAD);
		}
	}

	/**
	 * For each part, (red, green, blue) a random value in range: MIN <= val <= MAX.
	 * @return A combination of random colors in the range specified by MIN/MAX constants.
	 */
	protected Color randColor(float opacity) {
		
		// Math.random() is below 1, so each channel falls in MIN up to but not including MAX. A
		// 0.5 maximum keeps colors dark enough for the white legend text.
		float r = (float) Math.random() * (MAX_RGB[0] - MIN_RGB[0]) + MIN_RGB[0];
		float g = (float) Math.random() * (MAX_RGB[1] - MIN_RGB[1]) + MIN_RGB[1];
		float b = (float) Math.random() * (MAX_RGB[2] - MIN_RGB[2]) + MIN_RGB[2];
		// Opacity must be within 0 to 1, or the Color constructor throws IllegalArgumentException.
		return new Color(r, g, b, opacity);
	}
}
