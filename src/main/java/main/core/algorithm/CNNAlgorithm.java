package main.core.algorithm;

import java.io.Serializable;
import java.util.Vector;

import main.core.exception.NotEnoughInstancesException;
import main.core.util.LinearISNNSearch;

import weka.core.Instance;
import weka.core.Instances;

/**
 * Implementa el algoritmo CNN.
 */
public class CNNAlgorithm extends Algorithm implements Serializable {

	private static final long serialVersionUID = -9004375817194144592L;

	/**
	 * Indica si existe una instancia del conjunto de entrenamiento en el conjunto solución.
	 * El i-ésimo elemento de este vector se corresponde con la instancia mTrainSet[i].
	 */
	private boolean[] mAddInstances;
	
    /** Construye un clasificador de instancias. */
    public CNNAlgorithm() {
    }

    /**
     * Construye un clasificador de instancias.
     * @param train	Conjunto de entrenamiento.
     * @throws NotEnoughInstancesException 
     */
    public CNNAlgorithm(Instances train) throws NotEnoughInstancesException {
    	super(train);
    }

    /**
     * Construye un clasificador de instancias.
     * @param train				Conjunto de entrenamiento.
     * @param inputDatasetIndex	Index de las instancias del conjunto de entrenamiento en el archivo o base de datos original.
     * @throws NotEnoughInstancesException 
     */
	public CNNAlgorithm(Instances train, int[] inputDatasetIndex) throws NotEnoughInstancesException {
		super(train, inputDatasetIndex);
	}
    
    /**
     * Ejecuta un paso en la creación del subconjunto de instancias.
     * Añade la instancia actual a S si su vecino más cercano en S tiene otra clase,
     * y en ese caso vuelve a recorrer el conjunto de entrenamiento desde el principio.
     */
	@Override
	public boolean step() throws Exception {
		// The already-added check skips instances that are in S; the classification is compared
		// with the nearest neighbour in S only.
		if (!mAddInstances[mCurrInstancePos] && mCurrentInstance.classValue() != mNearestNeighbourSearch.nearestNeighbour(mCurrentInstance).classValue()) {
			// Adicionamos la instancia seleccionada al conjunto Solución
			addInstanceToSolutionSet(mCurrentInstance, mCurrInstancePos);
			// Setting the cursor to -1 makes the increment below restart the scan at 0 after every
			// addition, so the method ends only after a full pass with no additions.
			mCurrInstancePos = -1;
			mNearestNeighbourSearch.update(mCurrentInstance);
		}
					
		if (mCurrInstancePos == mTrainSet.numInstances() - 1) {
			return false;
		} else {
			mCurrInstancePos++;
			mCurrentInstance = mTrainSet.instance(mCurrInstancePos);
		}
		
		return true;
	}
	
	private void addInstanceToSolutionSet(Instance inst, int pos) {
		mSolutionSet.add(inst);
		mOutputDatasetIndex.add(mInputDatasetIndex.get(pos));
		mAddInstances[pos] = true;
	}
	
	/**
	 * Resetea el clasificador con un nuevo conjunto de entrenamiento.
	 * @param train				Conjunto de entrenamiento.
	 * @throws NotEnoughInstancesException 
	 */
	@Override
	public void reset(Instances train) throws NotEnoughInstancesException {
		super.reset(train);
	}

	/**
	 * Resetea el clasificador con un nuevo conjunto de entrenamiento.
	 * @param train				Conjunto de entrenamiento.
	 * @param inputDatasetIndex	Index de las instancias del conjunto de entrenamiento en el archivo o base de datos original.
	 * @throws NotEnoughInstancesException 
	 */
	@Override
	public void reset(Instances train, int[] inputDatasetIndex) throws NotEnoughInstancesException {
		super.reset(train, inputDatasetIndex);
		init();
	}
	
	private void init() throws NotEnoughInstancesException  {
		// This keeps the class values already seen, so S starts with the first instance of each
		// class in training order.
		Vector<Double> classSelected = new Vector<Double>(mTrainSet.classAttribute().numValues());
		mAddInstances = new boolean[mTrainSet.numInstances()];
		
		// Adicionamos al conjunto de instancias submuestradas por lo menos 1 instancia de cada clase.
		for (int i = 0; i < mTrainSet.numInstances(); i++){
			Instance current = mTrainSet.instance(i);
			if (!classSelected.contains(current.classValue())) { 
				addInstanceToSolutionSet(current, i);
				classSelected.add(current.classValue());
			}
				
			if (classSelected.size() == mTrainSet.classAttribute().numValues())
				break;
		}
		
		// If every instance is a class representative, nothing is left to scan and the
		// condensation cannot start.
		if(mTrainSet.numInstances() > mSolutionSet.numInstances()){
			mCurrInstancePos = 0;
			mCurrentInstance = mTrainSet.instance(mCurrInstancePos);
			mNearestNeighbourSearch = new LinearISNNSearch(mSolutionSet);
		}else
			throw new NotEnoughInstancesException(NotEnoughInstancesException.MESSAGE);
	}
}
