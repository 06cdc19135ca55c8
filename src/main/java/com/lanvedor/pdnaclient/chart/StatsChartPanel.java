/*
 * Shows a horizontal stacked bar chart of how many of the current images carry each custom tag
 * value, with one bar per tag name and one coloured segment per value. The panel starts hidden
 * with an empty dataset. updateDataSet runs an application task that counts every tag name and
 * value pair off the event thread, writes each count into the chart's dataset on the event thread,
 * and shows the panel only when some count is above zero. A mouse listener turns clicks into
 * actions on the main view: a bar segment selects the images with that tag value, and a tag name
 * label hands that tag's segment colours to the view and highlights the label.
 */
package com.lanvedor.pdnaclient.chart;

import com.lanvedor.pdnaclient.DetailsHandler;
import com.lanvedor.pdnaclient.PdnaClientView;
import com.lanvedor.pdnaclient.LanveDor;
import com.lanvedor.pdnaclient.beans.DnaFile;
import com.lanvedor.pdnaclient.utils.PdnaDb;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.geom.Rectangle2D;
import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import org.jdesktop.application.Application;
import org.jdesktop.application.Task;
import org.jfree.chart.ChartFactory;
import org.jfree.chart.ChartMouseEvent;
import org.jfree.chart.ChartMouseListener;
import org.jfree.chart.ChartPanel;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.axis.CategoryAxis;
import org.jfree.chart.axis.NumberAxis;
import org.jfree.chart.axis.NumberTickUnit;
import org.jfree.chart.axis.TickUnits;
import org.jfree.chart.entity.CategoryItemEntity;
import org.jfree.chart.entity.CategoryLabelEntity;
import org.jfree.chart.entity.ChartEntity;
import org.jfree.chart.labels.CategoryToolTipGenerator;
import org.jfree.chart.labels.StandardCategoryItemLabelGenerator;
import org.jfree.chart.plot.CategoryPlot;
import org.jfree.chart.plot.PlotOrientation;
import org.jfree.chart.renderer.category.CategoryItemRendererState;
import org.jfree.chart.renderer.category.StackedBarRenderer;
import org.jfree.data.category.CategoryDataset;
import org.jfree.data.category.DefaultCategoryDataset;

public class StatsChartPanel extends JPanel {

    /**
     * The constructor, the click listener and the update task all use this chart; the task reads
     * the dataset back from the chart's plot rather than keeping its own reference.
     */
    private transient JFreeChart chart;
    private transient PdnaClientView mainView;
    /**
     * Formats tooltip counts as whole numbers, so a value of 3.0 shows as 3.
     */
    private DecimalFormat numFormat = new DecimalFormat("#");
    /**
     * Bold font shared by the tick labels of both axes.
     */
    public static final Font LABEL_FONT_BOLD = new Font("Verdana", Font.BOLD, 11);

    /**
     * Constructor
     */
    public StatsChartPanel(PdnaClientView mainView) {
        this.mainView = mainView;
        // Titles and axis labels are null, so only ticks and bars are drawn; the three flags turn
        // the legend off, tooltips on and URLs off.
        this.chart
            = ChartFactory.createStackedBarChart(
                null, null, null,
                new DefaultCategoryDataset(),
                PlotOrientation.HORIZONTAL,
                false, true, false);
        init();
    }

    /**
     * Help function that sets up the chart and attached it to the main GUI
     */
    private void init() {
        // With a single component, the default GridLayout makes the chart panel fill this panel.
        setLayout(new GridLayout());
        chart.setBackgroundPaint(Color.WHITE);
        CategoryPlot catPlot = (CategoryPlot) chart.getPlot();
        catPlot.setBackgroundPaint(Color.WHITE);
        catPlot.setOutlineVisible(false);
        // set up number axis
        NumberAxis numAxis = (NumberAxis) catPlot.getRangeAxis();
        // Counts are whole numbers, so only integer tick spacings are offered, and auto selection
        // picks one of them to suit the range.
        TickUnits units = new TickUnits();
        units.add(new NumberTickUnit(1));
        units.add(new NumberTickUnit(5));
        units.add(new NumberTickUnit(10));
        units.add(new NumberTickUnit(50));
        units.add(new NumberTickUnit(100));
        units.add(new NumberTickUnit(500));
        units.add(new NumberTickUnit(1000));
        numAxis.setStandardTickUnits(units);
        numAxis.setAutoTickUnitSelection(true);
        numAxis.setTickLabelFont(LABEL_FONT_BOLD);
        // set up category (domain) axis
        CategoryAxis catAxis = catPlot.getDomainAxis();
        catAxis.setTickLabelFont(LABEL_FONT_BOLD);
        // Gray is the unselected label colour; a click on a tag name label turns that label black.
        catAxis.setTickLabelPaint(Color.GRAY);
        // define stacked bar chart
        StackedBarRenderer catRenderer = new StackedBarRenderer() {
            @Override
            protected void calculateBarWidth(
                CategoryPlot plot, Rectangle2D dataArea,
                int rendererIndex, CategoryItemRendererState state) {
                // Fixes each bar at 25 units wide whatever the number of tag names, instead of a
                // width worked out from the available space.
                state.setBarWidth(25.0);
            }
        };
        // set up tooltip generator
        catRenderer.setBaseToolTipGenerator(new CategoryToolTipGenerator() {
            @Override
            public String generateToolTip(CategoryDataset cd, int row, int col) {
                // The row key is the tag value and the value is its count, so the tip reads like
                // "red: 4" followed by a hint to click.
                return "<html>" + cd.getRowKey(row) + ": "
                    + numFormat.format(cd.getValue(row, col)) + "<br>Click to Filter by Tag<html>";
            }
        });
        // set up series labels
        catRenderer.setBaseItemLabelGenerator(new StandardCategoryItemLabelGenerator("{0}: {2}", new DecimalFormat("0")));
        // Pattern {0}: {2} is the series key and the value, so each segment is labelled like "red:
        // 4".
        catRenderer.setBaseItemLabelsVisible(true);
        // attach renderer to plot
        catPlot.setRenderer(catRenderer);
        ChartPanel chartPanel = new ChartPanel(chart);
        // The listener keeps the plot, axis and this renderer so it can look up segment colours
        // and recolour labels after a click.
        chartPanel.addChartMouseListener(new StatsChartMouseListener(catPlot, catAxis, catRenderer));
        add(chartPanel);
        // The panel starts hidden with zero preferred size; only the update task makes it visible.
        setPreferredSize(new Dimension(0, 0));
        setVisible(false);
    }

    /* chart interaction handler */
    private final class StatsChartMouseListener implements ChartMouseListener {

        private CategoryPlot catPlot;
        private CategoryAxis catAxis;
        private StackedBarRenderer catRenderer;

        private StatsChartMouseListener(
            CategoryPlot catPlot, CategoryAxis catAxis,
            StackedBarRenderer catRenderer) {
            this.catPlot = catPlot;
            this.catAxis = catAxis;
            this.catRenderer = catRenderer;
        }

        /**
         * The handler is read on each click, so the current tag lists are used.
         */
        public void chartMouseClicked(ChartMouseEvent cme) {
            DetailsHandler detailsHandler = mainView.getDetailsHandler();
            ChartEntity che = cme.getEntity();
            // For a bar segment the column key is the tag name and the row key is the tag value,
            // because the update task stores counts as addValue(count, value, name).
            if (che instanceof CategoryItemEntity) {
                String tagName = ((CategoryItemEntity)che).getColumnKey().toString();
                String tagValue = ((CategoryItemEntity)che).getRowKey().toString();
                mainView.getThumbnailPanel().selectTaggedImages(true, DetailsHandler.CAT_CUSTOM, tagName, tagValue);
            } else if (che instanceof CategoryLabelEntity) {
                // A click on a tag name label of the category axis, whose key is the tag name.
                String tagName = (String) ((CategoryLabelEntity)che).getKey();
                List<String> tagValues = detailsHandler.getTagValues(tagName);
                Map<String, Color> tagColors = new HashMap<String, Color>();
                for (String tagValue : tagValues) {
                    // Each value's colour is the paint of its series, found by its row index in
                    // the plot's dataset, so the map matches the segments on screen.
                    Color color = (Color) catRenderer.getSeriesPaint(catPlot.getDataset().getRowIndex(tagValue));
                    tagColors.put(tagValue, color);
                }
                // The view receives the clicked tag name and its value-to-colour map.
                mainView.setTagColors(tagName, tagColors);
                // Recolours every tag name label: the clicked one black and the rest gray, so only
                // one label looks selected.
                for (String tag : detailsHandler.getTagNames()) {
                    if (tag.equals(tagName)) {
                        catAxis.setTickLabelPaint(tag, Color.BLACK);
                    } else {
                        catAxis.setTickLabelPaint(tag, Color.GRAY);
                    }
                }
            }
        }

        /**
         * Mouse movement needs no handling.
         */
        public void chartMouseMoved(ChartMouseEvent cme) {
        }
    }

    /**
     *  update the statitscal display
     */
    public void updateDataSet() {
        // The task goes to the application's task service, so the database counts run off the
        // event thread and this call returns at once.
        UpdateTask chsTask = new UpdateTask(LanveDor.getInstance());
        LanveDor.getInstance().getContext().getTaskService().execute(chsTask);
    }

    /* update dataset task */
    public class UpdateTask extends Task<Void, Void> {

        public UpdateTask(Application app) {
            super(app);
        }

        @Override
        protected Void doInBackground() {
            DetailsHandler detailsHandler = mainView.getDetailsHandler();
            DefaultCategoryDataset dataSet
                = (DefaultCategoryDataset) chart.getCategoryPlot().getDataset();
            // Counts cover only the images the thumbnail panel currently holds.
            List<DnaFile> dnaFiles = mainView.getThumbnailPanel().getDnaFiles();
            List<String> tagNames = detailsHandler.getTagNames();
            // The sum of all counts; it only decides whether the panel is shown.
            int totNumTags = 0;
            for (String tagName : tagNames) {
                List<String> tagValues = detailsHandler.getTagValues(tagName);
                for (String tagValue : tagValues) {
                    // One count per tag name and value pair, so 3 names with 4 values each make 12
                    // calls.
                    int numTags = PdnaDb.getInstance().numTags(dnaFiles, tagName, tagValue);
                    totNumTags += numTags;
                    // addValue replaces any count already stored for the same value and tag name,
                    // so repeated updates refresh the bars in place rather than adding duplicate
                    // entries. The chart paints from the dataset, so it changes on the event
                    // thread only.
                    SwingUtilities.invokeLater(() -> dataSet.addValue(numTags, tagValue, tagName));
                }
            }
            // Posted after every addValue call, and invokeLater runs in order, so the data is in
            // place before the panel is shown; if all counts are 0 the total is 0 and the panel is
            // hidden.
            boolean visible = totNumTags > 0;
            SwingUtilities.invokeLater(() -> setVisible(visible));
            return null;
        }
    }
}
