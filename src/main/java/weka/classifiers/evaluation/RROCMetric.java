/*
 * Weka evaluation metric for numeric classes that reports the area over the regression ROC (RROC)
 * curve. The per-instance update hooks do nothing. The statistic is computed on demand from the
 * predictions already stored in the base evaluation, so it needs those predictions to have been
 * recorded. getStatistic turns them into errors (predicted minus actual), and getCurve shifts all
 * errors by minus each sorted error in turn. Each shift yields one point: total positive error
 * (OVER) on x and total non-positive error (UNDER) on y. The start and end sentinel points are
 * added around these. The area is then summed with the trapezoid rule. main is a demo that runs a
 * cross-validation and prints a curve for a fixed set of ten predictions.
 */
package weka.classifiers.evaluation;

import java.io.BufferedReader;
import java.io.FileReader;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.Vector;

import weka.classifiers.trees.REPTree;
import weka.core.Attribute;
import weka.core.DenseInstance;
import weka.core.Instance;
import weka.core.Instances;
import weka.core.neighboursearch.NearestNeighbourSearch;

public class RROCMetric extends AbstractEvaluationMetric
        implements StandardEvaluationMetric {

    private static final long serialVersionUID = -5904471158803315983L;

    /** Name of relation */
    public static final String RELATION_NAME = "RROC Curve";

    /** name of the OVER attribute */
    public static final String OVER_NAME = "OVER";

    /** name of the UNDER attribute */
    public static final String UNDER_NAME = "UNDER";

    @Override
    public String toSummaryString() {

        double aoc = getStatistic("RROC");

        // Plain notation, with at least one decimal so that the padding finds the point.
        String saoc =  BigDecimal.valueOf(aoc).add(BigDecimal.valueOf(0, 1)).toPlainString();

        String out = "RROC (AOC)";

        // Right-aligns on the decimal point: the padding is 32 minus the length of the integer
        // part, so 12.5 gets 30 spaces before it.
        for (int i = 0; i < (32 - saoc.substring(0, saoc.indexOf('.')).length()); i++)
            out+=" ";

        out+=saoc;

        // Lines longer than 48 characters are cut to their first 47.
        if(out.length()>48){
            out=out.substring(0, 47);
        }

        return out + "\n";
    }

    @Override
    public boolean appliesToNominalClass() {
        return false;
    }

    @Override
    public boolean appliesToNumericClass() {
        return true;
    }

    @Override
    public String getMetricName() {
        return "RROC";
    }

    @Override
    public String getMetricDescription() {
        return "Returns RROC metric";
    }

    @Override
    public List<String> getStatisticNames() {
        ArrayList<String> statisticNames = new ArrayList<String>();
        statisticNames.add("RROC");

        return statisticNames;
    }

    @Override
    public double getStatistic(String statName) {
        // statName is not checked; every name returns the same RROC area.
        List<Prediction> predictions = m_baseEvaluation.predictions();
        double errors[] = new double[predictions.size()];
        double aoc = 0;
        for(int i = 0; i<errors.length; i++) {
            errors[i] = predictions.get(i).predicted() - predictions.get(i).actual();
        }
        Instances rrocCurve = getCurve(errors);
        // The curve holds size + 2 points: the start sentinel at index 0, the shift points at 1..n
        // and the end sentinel at n + 1. This loop therefore sums trapezoids between consecutive
        // shift points only. UNDER values are never positive, so negating gives a positive area.
        // For errors [2, -1] the points are (0, -3) and (3, 0), giving -(-3)(3)/2 = 4.5. With no
        // predictions the loop is skipped and the result is 0.
        for (int i = 1; i < predictions.size(); i++) {
            aoc -= (rrocCurve.instance(i+1).value(1)+rrocCurve.instance(i).value(1))*(rrocCurve.instance(i+1).value(0)-rrocCurve.instance(i).value(0));
        }
        aoc = aoc/2;
        return aoc;
    }

    @Override
    public void updateStatsForClassifier(double[] predictedDistribution, Instance instance) throws Exception {

    }

    @Override
    public void updateStatsForPredictor(double predictedValue, Instance instance) throws Exception {

    }


    /**
     * For each error e in descending order, adds -e to every error, then records the positive sum
     * as x and the non-positive sum as y. Since the shifts grow as the errors fall, x never
     * decreases along the curve.
     */
    public Instances getCurve(double []errors){
        Instances insts = makeHeader();
        double sortedErrors[] = getSortedErrors(errors);
        double rrocXY[] = new double[2];
        rrocXY[0] = 0;
        // The start sentinel sits at x = 0 with y at the most negative double, and the end
        // sentinel at the largest double with y = 0, so the curve is bounded on both axes.
        rrocXY[1] = -Double.MAX_VALUE;
        insts.add(new DenseInstance(1.0, rrocXY));
        for(int i = 0; i<sortedErrors.length; i++) {
            double s = - sortedErrors[i];
            double t[] = sumScalarToArray(sortedErrors, s);
            rrocXY = new double[2];
            rrocXY[0] = sumOverUnder(t, true);
            rrocXY[1] = sumOverUnder(t, false);
            insts.add(new DenseInstance(1.0, rrocXY));
        }
        rrocXY = new double[2];
        rrocXY[0] = Double.MAX_VALUE;
        rrocXY[1] = 0;
        insts.add(new DenseInstance(1.0, rrocXY));
        return insts;
    }

    private double[] getSortedErrors(double[] errors){
        double []indexOfInstances = new double[errors.length];
        double []sortedErrors = new double[errors.length];
        for(int i = 0; i<indexOfInstances.length; i++ ){
            indexOfInstances[i] = i;
        }
        // The reversal below reads errors directly after this call, so it relies on errors having
        // been sorted ascending in place; reading back to front then gives descending order.
        NearestNeighbourSearch.quickSort(errors,
                indexOfInstances, 0, errors.length - 1);
        for (int i = indexOfInstances.length - 1, j = 0; i >= 0; i--, j++) {

            sortedErrors[j] = errors[i];

        }
        return sortedErrors;
    }

    private double[] sumScalarToArray(double []array, double scalar){
        double sum[] = new double[array.length];
        for(int i = 0; i<sum.length; i++){
            sum[i] = array[i]+scalar;
        }

        return sum;
    }

    /**
     * Adds positive entries when over is true, otherwise entries at or below zero, so a zero entry
     * belongs to UNDER but adds nothing.
     */
    private double sumOverUnder(double []array, boolean over){
        double sum = 0;
        for(int i = 0; i<array.length; i++){
            if(over){
                if(array[i]>0){
                    sum += array[i];
                }
            } else {
                if(array[i]<=0){
                    sum += array[i];
                }
            }
        }
        return sum;
    }

    /**
     * Builds a curve header with OVER as attribute 0 (x) and UNDER as attribute 1 (y), which is
     * the order getStatistic reads them in; 100 is only the initial capacity.
     */
    private Instances makeHeader() {

        // attributes of the curve
        ArrayList<Attribute> fv = new ArrayList<Attribute>(2);

        // over attribute
        fv.add(new Attribute(OVER_NAME));
        // under attribute
        fv.add(new Attribute(UNDER_NAME));
        // create an empty set of instances
        return new Instances(RELATION_NAME, fv, 100);
    }

    /**
     * Loads an ARFF file from the first argument or a default path, takes the last attribute as
     * the class, and prints a 2-fold cross-validation of a REPTree with seed 0. A read or
     * evaluation failure is printed, and the fixed example below still runs.
     */
    public static void main(String[] argv){
        //Se genera un ejemplo de los requeridos para el entrenamiento del regresor.
        //El último es el predictado
        try (BufferedReader reader = new BufferedReader(new FileReader(argv.length > 0 ? argv[0] :
                    "C:\\Users\\sampleuser\\Documents\\numeric\\cpu.arff"))) {
            Instances data = new Instances(reader);
            data.setClassIndex(data.numAttributes() - 1);

            REPTree tree = new REPTree();
            Evaluation eval = new Evaluation(data);
            eval.crossValidateModel(tree, data, 2, new Random(0));
            System.out.println(eval.toSummaryString());
        } catch (Exception e) {
            System.out.println(" main Ups!");
            e.printStackTrace();
        }

        // Builds ten NumericPrediction objects from fixed actual and predicted values, then
        // derives errors exactly as getStatistic does, so the printed curve is the one that metric
        // would integrate.
        List<Prediction> predictions = new Vector<Prediction>(10);
        double ej1Ypre[] = {-0.082, 3.323, 2.320, 1.080, 7.893, 4.983, 5.121, 3.442, 2.083, 1.112};
        double ej1Yori[] = {0.211, 2.725, 1.933, 3.242, 7.858, 6.061, 7.173, 3.082, 0.894, 1.203};
        double errors[] = new double[10];


        for(int i = 0; i<ej1Ypre.length; i++){
            predictions.add(new NumericPrediction(ej1Yori[i], ej1Ypre[i]));
        }

        RROCMetric rroc = new RROCMetric();
        for(int i = 0; i<errors.length; i++) {
            errors[i] = predictions.get(i).predicted() - predictions.get(i).actual();
        }
        Instances rrocCurve = rroc.getCurve(errors);
        System.out.println("Curva = "+rrocCurve);
    }
}
