package main.core.dis.partitioning;

import java.io.Serializable;
import java.util.Vector;

import main.core.algorithm.sort.SortByDistance;
import main.core.util.InstanceIS;

import weka.core.Instance;
import weka.core.Instances;
import weka.core.matrix.Matrix;

/**
 * Esta clase particiona el conjunto de datos aleatoriamente. Para ello proyecta todas las instancias de entrenamiento 
 * sobre un vector aleatorio, generado mediante un toro aleatorio, y las ordena por su proyeccion en dicho
 * vector.
 * El algoritmo PToro Aleatorio permite calcular un vector aleatorio cercano a otro (llamado vector inicial),
 * de forma que al proyectar un conjunto de datos sobre vectores que se calculan sucesivamente, estos varian
 * progresivamente. Para ello, se define un estado inicial (proyección sobre un vector inicial aleatorio)
 * y se generan iterativamente estados finales que se encuentran suficientemente cerca del estado final
 * anterior. Los nuevos vectores estan normalizados.
 */
public class GrandTourPartitioningAlgorithm extends PartitioningAlgorithm implements Serializable {

    /**
     * ID version de la clase.
     */
    private static final long serialVersionUID = -7730831149525534598L;

    /**
     * Objeto que implementa el algoritmo PToro Aleatorio.
     */
    private RandomCurve mRandomCurve;

    /** Constructor de la clase.
     * @param trainSet Conjunto de entrenamiento de datos.
     * @param numOfBins Número de bins en los que se desea partitionar el conjunto de entrenamiento.
     * @param varAngle Variabilidad del angulo, esto es, cuanto se permite que varie el nuevo vector calculado respecto del anterior.
     * @throws IllegalArgumentException Si el numero de bins y/o vars es demasiado grande o muy pequeño se lanza una excepción.
     */
    public GrandTourPartitioningAlgorithm(final Instances trainSet,
    		                              final int numOfBins,
	                                      final double varAngle) throws IllegalArgumentException {

        // The curve works in numAttributes - 1 dimensions because the class attribute is left out
        // of every projection, so the vector length must match what getMatrixInstance builds.
        super(trainSet, numOfBins);
        mRandomCurve = new RandomCurve(trainSet.numAttributes() - 1, varAngle);
        // The random starting vector replaces the default axis vector set by the RandomCurve
        // constructor; setInitialVector stores a normalized copy, so its scale does not matter.
        mRandomCurve.setInitialVector(RandomCurve.getRandomVector(trainSet.numAttributes() - 1));
    }

    /** 
     * Calcula una nueva division del conjunto de entrenamiento. Este metodo calcula un nuevo vector proyectando el conjunto 
     * de entrenamiento sobre este, y finalmente se ordenan las instancias de menor a mayor proyección. La clase 
     * usa para calcular la rotación el Algoritmo de PToro Aleatorio, el cual permite calcular una secuencia de vectores 
     * aleatorios suavemente variables. La división se obtiene simplemente dividiendo el conjunto de datos ya ordenado 
     * en los bins correspondientes.
     */
    @Override
    public void calcNextDatasets() {

        // Each call moves the curve one step, so two consecutive partitions come from nearby
        // projection vectors.
        double[] vector = mRandomCurve.getNextVector();
        // The index array is rebuilt on every call so the sort permutes a fresh 0..n-1 sequence
        // and not the order from the previous call.
        mOutputDatasetIndex = SortByDistance.getIndexArray(mTrainSet.numInstances());
        double[] projections = projectInstancesOntoVector(vector);
        // The sort reorders mOutputDatasetIndex in step with the instances, so after this call the
        // index array holds the original position of each sorted instance.
        Vector<Instance> sortInstances = 
        	SortByDistance.getSortVectorOfInstances(InstanceIS.getVectorOfInstance(mTrainSet),
        											mOutputDatasetIndex,
        											projections,
        											true);
        // Contiguous slices of the sorted order become the bins, so each bin holds instances with
        // neighbouring projection values.
        splitDataset(sortInstances);
    }

    /** 
     * Calcula las proyecciones de las instancias de entrenamiento sobre el vector que se indica como parametro. Para ello se hace
     * el producto de la matriz de datos por el vector. Las instancias de entrenamiento incluyen la clase, que se excluye
     * de la matriz de datos mediante el metodo getMatrixInstance.
     * @param vector Vector de proyección, el cual se usara para proyectar todas las instancias de entrenamiento.
     * @return Un vector con las proyecciones calculadas.
     */
    private double[] projectInstancesOntoVector(final double[] vector) {

        // A one-row matrix transposed to a column lets each 1 x d instance row times the d x 1
        // vector give a 1 x 1 result.
        Matrix vectorMatrix = new Matrix(vector, 1);
        vectorMatrix = vectorMatrix.transpose();
        double[] projections = new double[mTrainSet.numInstances()];
        for (int i = 0; i < mTrainSet.numInstances(); i++) {

            Matrix tmpMatrix = getMatrixInstance(mTrainSet.instance(i));
            // Only entry (0, 0) exists in the 1 x 1 product, and it is the dot product.
            projections[i] = tmpMatrix.times(vectorMatrix).get(0, 0);
        }
        return projections;
    }

    /**
     * Dada una instancia en Weka calcula su representacion como vector (matriz de una fila). Hay que tener en cuenta que 
     * para las instancias de Weka se ha utilizado un conjunto de entrenamiento con la clase, la cual no queremos tener en cuenta 
     * a la hora de proyectar.
     * @param inst Instancia sobre la queremos calcular su vector propio.
     * @return Representacion matricial de inst.
     */
    private Matrix getMatrixInstance(Instance inst) {

        double[] matrixValue = new double[mTrainSet.numAttributes()-1];
        // i walks the output slots and j walks the attributes; j jumps over the class index once,
        // so with 4 attributes and class 1 the values come from attributes 0, 2, 3.
        for (int i = 0, j = 0; i < matrixValue.length; i++, j++) {                
            // A plain if is enough because the class index can match j at most once.
            if (inst.classIndex() == j) j++;
            matrixValue[i] = inst.value(j);
        }        
        return new Matrix(matrixValue, 1);
    }    
}
