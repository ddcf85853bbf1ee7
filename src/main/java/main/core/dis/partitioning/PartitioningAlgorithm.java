package main.core.dis.partitioning;

import java.io.Serializable;
import java.util.Vector;

import main.core.algorithm.sort.SortByDistance;

import weka.core.Instance;
import weka.core.Instances;

/**
 * Clase abstracta que permite generar una secuencia de divisiones en bins del conjunto de entrenamiento
 * suavemente variables. Cualquier clase que herede de esta debe ofrecer las mismas opciones
 * que esta de cara al usuario.
 */
public abstract class PartitioningAlgorithm implements Serializable {

	/**
     * ID de la versión de esta clase (SERIALIZACION).
	 */
	private static final long serialVersionUID = 4683888168524823115L;
	
	/**
	 * Dataset con el conjunto de entrenamiento original.
	 */
    protected Instances mTrainSet = null;
    /**
     * Dataset de salida del algoritmo.
     */
    protected Instances[] mOutputDataset;
    /**
     * Indice para cada instancia de salida.
     */
    protected double[] mOutputDatasetIndex;
    /**
     * Número de bins del dataset de salida.
     */
    protected int mNumOfBins;
    
    /**
     * Constructor de la clase PartitioningAlgorithm.
     * @param trainSet Conjunto de entrenamiento de datos.
     * @param numOfBins Número de bins en los que se desea particionar el conjunto de entrenamiento.
     * @throws IllegalArgumentException Lanza esta excepción si el número de bins es demasiado grande 
     * para el número de instancias o demasiado pequeño (bins < 1).
     */
    public PartitioningAlgorithm(final Instances trainSet, 
    		                     final int numOfBins) throws IllegalArgumentException {

    	
    	// El número de bins no puede ser mayor que el número de instancias.
    	int instPerPart = (int) Math.ceil((double) trainSet.numInstances() / numOfBins);
        // The bins < 1 check comes after the division, so numOfBins == 0 first gives an infinite
        // ceil and a huge int but no arithmetic exception before the throw.
        if (numOfBins < 1) throw new IllegalArgumentException("El número de bins debe ser mayor o igual a 1.");
        // The loop adds instPerPart once per bin; with 10 instances and 4 bins, instPerPart is 3
        // and j takes the values 0, 3, 6, 9, which stay below 10, so no bin is left empty.
        for (int j = 0, i = 0; i < numOfBins; i++) {
            if (j >= trainSet.numInstances())
            	throw new IllegalArgumentException("El número de bins es demasiado grande para el dataset");
            j += instPerPart;
        }
        
        mNumOfBins = numOfBins;
        // reset is called from the constructor, so the subclass constructors can rely on
        // mOutputDataset and mOutputDatasetIndex existing after super().
        this.reset(trainSet);
    }
        
    /**
     * Re-inicializa los datos para poder partitionar el mismo conjunto nuevamente pero con distintos parámetros.
     * @param trainSet Conjunto de entrenamiento de datos.
     */
    public void reset(final Instances trainSet) {

        mTrainSet = trainSet;
        // Bin slots are only allocated here; they stay null until splitDataset fills them.
        mOutputDataset = new Instances[mNumOfBins];
        mOutputDatasetIndex = SortByDistance.getIndexArray(trainSet.numInstances());
    }


    /**
     * Devuelve el conjunto de entrenamiento.
     * @return mTrainSet.
     */
    public Instances getTrainSet() {
    	
        return mTrainSet;
    }

    /**
     * Devuelve el número de bins del objeto.
     * @return mNumOfBins.
     */
    public int getBinsNumber() {
    	
        return mNumOfBins;
    }

    /**
     * Devuelve el conjunto de bins de salida (el que tiene almacenado internamente) para que pueda
     * accederse a el una vez se ha llamado a calcNextDatasets().
     * @return mOutputDataset.
     */
    public Instances[] getOutputDatasets() {

        return mOutputDataset;
    }

    /**
     * Devuelve la referencia de los índices con respecto al conjunto de entrenamiento de salida del algoritmo.
     * @return mOutputDatasetIndex.
     */
    public double[] getOutputDatasetIndex() {

        return mOutputDatasetIndex;
    }

    /**
     * Calcula y devuelve un conjunto de divisiones del conjunto de datos.
     * @return mOutputDataset.
     */
    public Instances[] getNextOutputDatasets() {

        this.calcNextDatasets();
        return this.getOutputDatasets();
    }

    /**
     * Calcula la siguiente división del conjunto de entrenamiento. En esta clase se deja como funcion virtual pura.
     */
    public abstract void calcNextDatasets();

    /**
     * Método que obtiene un conjunto de datos ya ordenado y los reparte en bins.
     * @param instancesToSplit Elementos ya ordenados que se desean distribuir en bins.
     */
    protected void splitDataset(final Vector<Instance> instancesToSplit) {

        int indexOfVector = 0;
        // Every bin but the last gets ceil(n / bins); with n = 10 and 4 bins that is 3, 3, 3, 1.
        int numInst = (int) Math.ceil((double) mTrainSet.numInstances() / mNumOfBins);

        for (int i = 0; i < mOutputDataset.length; i++) {
            mOutputDataset[i] = new Instances(mTrainSet, numInst);
            // The indexOfVector bound stops the last bin early when n is not a multiple of the bin
            // count.
            for (int j = 0; j < numInst && indexOfVector < mTrainSet.numInstances(); j++, indexOfVector++) {            	
                mOutputDataset[i].add(instancesToSplit.elementAt(indexOfVector));
            }
        }
    }
}
