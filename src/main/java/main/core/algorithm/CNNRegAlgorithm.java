package main.core.algorithm;

import main.core.exception.NotEnoughInstancesException;
import main.core.util.InstanceIS;
import main.core.util.LinearISNNSearch;

import weka.core.Instance;
import weka.core.Instances;
import weka.core.neighboursearch.NearestNeighbourSearch;

/**
 * Implementa el algoritmo CNN modificado para problemas de regresión.
 */
public class CNNRegAlgorithm extends AlgorithmReg {
	
	/** Búsqueda de vecinos cercanos sobre el conjunto de entrenamiento.*/
	private NearestNeighbourSearch mNearestNeighbourSearchOnTrain;
	
	/** Número de vecinos cercanos a considerar.*/
	private int mNumOfNearestNeighbour = 1;
	
	/**
	 * Coeficiente usado para calcular el valor de theta que determina el radio de acción
	 * para seleccionar las instancias.
	 */
	private double mAlpha = 0.05;
	
	private static final long serialVersionUID = -9004375817194144592L;

	/**
	 * Indica si existe una instancia del conjunto de entrenamiento en el conjunto solución.
	 * El i-ésimo elemento de este vector se corresponde con la instancia mTrainSet[i].
	 */
	private boolean[] mAddInstances;
	
    /** Construye un clasificador de instancias. */
    public CNNRegAlgorithm() {
    }

    /**
     * Construye un clasificador de instancias.
     * @param train	Conjunto de entrenamiento.
     * @throws NotEnoughInstancesException 
     */
    public CNNRegAlgorithm(Instances train) throws NotEnoughInstancesException {
    	super(train);
    }

    /**
     * Construye un clasificador de instancias.
     * @param train				Conjunto de entrenamiento.
     * @param inputDatasetIndex	Index de las instancias del conjunto de entrenamiento en el archivo o base de datos original.
     * @throws NotEnoughInstancesException 
     */
	public CNNRegAlgorithm(Instances train, int[] inputDatasetIndex) throws NotEnoughInstancesException {
		super(train, inputDatasetIndex);
	}
    
	/**
	 * Gets the number of nearest neighbour.
	 * 
	 * @return the number of nearest neighbour.
	 */
	public int getNumOfNearestNeighbour() {
		return mNumOfNearestNeighbour;
	}
	
	/**
	 * Obtiene el valor de alpha que se usa para calcular el valor de theta y luego determinar si se 
	 * adiciona la instancia al conjunto solución.
	 * @return El valor de alpha en porciento.
	 */
	public double getAlpha() {
		return mAlpha;
	}
	
	/**
	 * Sets the number of nearest neighbour.
	 * 
	 * @param nn the number of nearest neighbour.
	 */
	public void setNumOfNearestNeighbour(int nn) {
		if(nn < 1)
			throw new IllegalArgumentException("El número de vecinos cercanos debe ser mayor de 0.");
		mNumOfNearestNeighbour = nn;
	}
	
	/**
	 * Establece el valor de alpha que se usará para calcular el valor de theta y luego 
	 * determinar si se adiciona la instancia al conjunto solución.
	 * @param alpha El valor de alpha. El valor debe estar en el intervalo [0,100].
	 */
	public void setAlpha(double alpha) {
		if(alpha < 0 || alpha > 100)
			throw new IllegalArgumentException("El valor de alfa debe estar en el intervalo [0, 100]");
		
		this.mAlpha = alpha;
	}
    
    /**
     * Ejecuta un paso en la creación del subconjunto de instancias.
     * Añade la instancia actual a S si el error de la predicción hecha con sus vecinos
     * en S supera el umbral theta.
     * @throws Exception 
     */
	@Override
	public boolean step() throws Exception {
		// The neighbours are taken from the whole training set, so the threshold reflects the
		// local spread rather than the current S.
		Instances neighbours = mNearestNeighbourSearchOnTrain.kNearestNeighbours(mCurrentInstance, mNumOfNearestNeighbour);
		double theta = getTheta(neighbours, mAlpha);
		neighbours = mNearestNeighbourSearch.kNearestNeighbours(mCurrentInstance, mNumOfNearestNeighbour);
		double[] distances = mNearestNeighbourSearch.getDistances();
		
		// The prediction comes only from S; the instance is added when its absolute error is
		// strictly greater than theta.
		double predictedValue = InstanceIS.makeDistribution(neighbours, distances);
		
		// This is a single pass with no restart, unlike the classification version, so each
		// instance is tested exactly once.
		if (Math.abs(mCurrentInstance.classValue() - predictedValue) > theta) {
			// Adicionamos la instancia seleccionada al conjunto Solución
			addInstanceToSolutionSet(mCurrentInstance, mCurrInstancePos);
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
		// At least two instances are needed: one seeds S and the scan starts at the second.
		if (mTrainSet.numInstances() > 1) {
			mNearestNeighbourSearchOnTrain = new LinearISNNSearch(mTrainSet);
			mAddInstances = new boolean[mTrainSet.numInstances()];
			
			// Adicionamos al conjunto de instancias submuestradas por lo menos 1 instancia.
			addInstanceToSolutionSet(mTrainSet.firstInstance(), 0);

			mCurrInstancePos = 1;
			mCurrentInstance = mTrainSet.instance(mCurrInstancePos);
			mNearestNeighbourSearch = new LinearISNNSearch(mSolutionSet);
		} else {
			throw new NotEnoughInstancesException(NotEnoughInstancesException.MESSAGE);
		}
	}
}
