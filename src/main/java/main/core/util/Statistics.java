/*
 * Measures nearest-neighbour classification error and wall-clock time for experiments. Both
 * getClassificationError overloads build a LinearISNNSearch over the training set and count test
 * instances whose class differs from the predicted one. The k = 1 case uses the single nearest
 * neighbour's class, and larger k uses a majority vote. Timing uses one static start stamp:
 * startTime must be called before endTime, and the stamp is shared by every caller in the JVM.
 */
package main.core.util;

import java.io.Serializable;

import weka.core.Instances;
import weka.core.neighboursearch.NearestNeighbourSearch;

public class Statistics implements Serializable {

    private static final long serialVersionUID = 5087214707354915889L;

    /**
     * Static, so overlapping timing runs overwrite each other's start stamp.
     */
    private static double mStartTime;

    /**
     * Returns the fraction of test instances whose 1-NN class differs from their own, for example
     * 2 misses out of 10 gives 0.2; an empty test set yields 0/0, which is NaN.
     */
    public static double getClassificationError(Instances toTrain,Instances testInstances) throws Exception
    {
        NearestNeighbourSearch neighbourSearch = new LinearISNNSearch(toTrain);
        double notClassified = 0;
        for (int i = 0; i < testInstances.numInstances(); i++)
        {
            if (testInstances.instance(i).classValue() != neighbourSearch.nearestNeighbour(testInstances.instance(i)).classValue())
                notClassified++;
        }
        return notClassified / testInstances.numInstances();
    }

    public static double getClassificationError(Instances toTrain,Instances testInstances,int k) throws Exception
    {
        // Any k of 1 uses the cheaper single-neighbour search instead of voting.
        if (k == 1)
            return getClassificationError(toTrain, testInstances);
        NearestNeighbourSearch neighbourSearch = new LinearISNNSearch(toTrain);
        Instances neighbours;

        double notClassified = 0;
        int votesOfBestClass = 0;
        int indexOfBestClass = 0;
        double neighbourVotes[] = null;

        for (int i = 0; i < testInstances.numInstances(); i++)
        {
            // One vote counter per class value of the training set, reset for each test instance;
            // class values are used directly as indexes, so both sets must share the class
            // encoding.
            neighbourVotes = new double[toTrain.classAttribute().numValues()];
            votesOfBestClass = 0;
            indexOfBestClass = 0;
            neighbours = neighbourSearch.kNearestNeighbours(testInstances.instance(i), k);
            for (int j = 0; j < neighbours.numInstances(); j++)
                neighbourVotes[(int) neighbours.instance(j).classValue()] += 1;

            // The strict > keeps the first class reaching the highest count, so with votes [2, 2,
            // 1] class 0 wins; if no neighbour voted, class 0 is predicted.
            for (int j = 0; j < neighbourVotes.length; j++)
                if (neighbourVotes[j] > votesOfBestClass)
                {
                    votesOfBestClass = (int) neighbourVotes[j];
                    indexOfBestClass = j;
                }
            if (testInstances.instance(i).classValue() != indexOfBestClass)
                notClassified++;
        }

        return notClassified / testInstances.numInstances();
    }

    public static void startTime()
    {
        mStartTime = System.currentTimeMillis();
    }

    public static double endTime()
    {
        // mStartTime is a double, so the division is floating-point and fractional seconds are
        // kept, for example 1500 ms gives 1.5.
        return (System.currentTimeMillis() - mStartTime) / 1000;
    }

}
