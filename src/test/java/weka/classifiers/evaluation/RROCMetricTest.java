/*
 * Tests the RROC metric. Once the plugin properties are loaded, a numeric-class evaluation summary
 * must list it, and its area must match a value worked out by hand. metricOf builds an Evaluation
 * on the numeric set and records one hand-made prediction per pair on the first row, with that
 * row's class replaced. It then attaches a new metric to the evaluation.
 */
package weka.classifiers.evaluation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.Random;

import main.core.TestData;

import org.junit.Test;

import weka.classifiers.trees.REPTree;
import weka.core.Instances;
import weka.core.PluginManager;

public class RROCMetricTest {

    @Test
    public void installedMetricIsInTheEvaluationOfANumericClass() throws Exception {
        // Registration comes first, so the Evaluation built next can include the metric.
        PluginManager.addFromProperties(new File("src/main/package/PluginManager.props"));
        Instances data = TestData.numeric();
        Evaluation evaluation = new Evaluation(data);
        // Two folds with seed 1 make the cross-validation repeatable.
        evaluation.crossValidateModel(new REPTree(), data, 2, new Random(1));
        assertTrue(evaluation.toSummaryString().contains("RROC (AOC)"));
    }

    @Test
    public void areaOverTheCurveOfHandMadePredictions() throws Exception {
        // Errors 1, -1, 0: the curve points (0, -3), (1, -1), (3, 0), so the area is
        // -((-1 - 3) * 1 + (0 - 1) * 2) / 2 = 3.
        assertEquals(3, metricOf(new double[][] {{1, 2}, {3, 2}, {5, 5}}).getStatistic("RROC"), 1e-9);
    }

    /** The metric over hand-made {actual, predicted} pairs. */
    public static RROCMetric metricOf(double[][] actualPredicted) throws Exception {
        Instances data = TestData.numeric();
        Evaluation evaluation = new Evaluation(data);
        for (double[] pair : actualPredicted) {
            Instances one = new Instances(data, 0, 1);
            // The row's class becomes the pair's actual value, and pair[1] is recorded as the
            // prediction for it.
            one.instance(0).setClassValue(pair[0]);
            evaluation.evaluateModelOnceAndRecordPrediction(new double[] {pair[1]}, one.instance(0));
        }
        RROCMetric rroc = new RROCMetric();
        // Setting the base evaluation gives the metric the predictions recorded above.
        rroc.setBaseEvaluation(evaluation);
        return rroc;
    }
}
