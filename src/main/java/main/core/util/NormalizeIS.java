/*
 * Two helpers that rescale the attributes of a Weka dataset without touching the caller's dataset.
 * getTipifyInstances standardises each numeric, non-class attribute to zero mean and unit
 * population deviation, computing the statistics from the non-missing values.
 * getNormalizeInstances instead passes every instance through Weka's Normalize filter in one batch
 * and collects what the filter emits. The two methods share no state, and neither needs the other
 * to run first.
 */
package main.core.util;

import java.io.Serializable;

import weka.core.Instance;
import weka.core.Instances;
import weka.filters.unsupervised.attribute.Normalize;

public class NormalizeIS implements Serializable
{

    private static final long serialVersionUID = -6041532942511311939L;

    /**
     * Works on a copy made from the input, so values are replaced in the copy only; nominal
     * attributes, the class attribute and missing cells are left as they were.
     */
    public static Instances getTipifyInstances(Instances instances)
    {
        Instances result = new Instances(instances);
        double mean = 0;
        double sigma = 0;
        double attrValue;
        double squareSum;
        int present;
        for (int i = 0; i < result.numAttributes(); i++)
            if (result.classIndex() != i && !result.attribute(i).isNominal())
            {
                mean = 0;
                sigma = 0;
                squareSum = 0;
                present = 0;
                for (int j = 0; j < result.numInstances(); j++)
                    if (!result.instance(j).isMissing(i))
                    {
                        attrValue = result.instance(j).value(i);
                        mean += attrValue;
                        squareSum += attrValue * attrValue;
                        present++;
                    }
                // If every value of the attribute is missing, present is 0 and mean becomes NaN,
                // so sigma is NaN too and the sigma > 0 test below skips the column.
                mean /= present;
                // Population deviation from E[x²] - mean²: for values 1, 2, 3 the mean is 2 and
                // squareSum is 14, giving sqrt(14/3 - 4) ≈ 0.816, so 3 becomes about 1.22.
                sigma = Math.sqrt((squareSum / present) - (mean * mean));
                // A constant column has sigma 0 and is left unchanged instead of dividing by zero;
                // rounding can make the root's argument slightly negative, giving NaN, which this
                // test also skips.
                if (sigma > 0)
                    for (int j = 0; j < result.numInstances(); j++)
                        if (!result.instance(j).isMissing(i))
                            result.instance(j).setValue(i, (result.instance(j).value(i) - mean) / sigma);
            }

        
        return result;
    }
    public static Instances getNormalizeInstances(Instances instances) throws Exception
    {
        // Copies only the header, using the instance count as initial capacity, so result starts
        // empty and is filled from the filter's output.
        Instances result = new Instances(instances,instances.numInstances());
        Normalize normalize = new Normalize();
        normalize.setInputFormat(instances);
        for (int i = 0; i < instances.numInstances(); i++)
        {
            normalize.input(instances.instance(i));
        }
        // If the filter does not report its batch as ready, the empty header copy is returned
        // instead of partial data.
        if(!normalize.batchFinished()){
            return result;
        }
        Instance tmpInst;
        // Drains the filter's output queue until it returns null, so every instance the filter
        // emitted is kept in order.
        while ((tmpInst=normalize.output()) != null)
        {
            result.add(tmpInst);
        }
        return result;
    }
}
