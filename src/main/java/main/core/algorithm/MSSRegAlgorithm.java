package main.core.algorithm;

import java.util.Vector;

import main.core.algorithm.sort.SortByDistance;
import main.core.exception.NotEnoughInstancesException;
import main.core.util.LinearISNNSearch;

import weka.core.DistanceFunction;
import weka.core.Instance;
import weka.core.Instances;
import weka.core.neighboursearch.NearestNeighbourSearch;

/**
 * Algoritmo MSS para regresión. Esta versión del algoritmo está adaptado
 * para usar una función arbitraria de seleccion de vecino mas cercano.
 *
 */
public class MSSRegAlgorithm extends AlgorithmReg {
	private static final long serialVersionUID = -3426445150671346173L;
	private int mNumOfNearestNeighbour;
	private double mAlpha;
	private Instances mOrderedInstances;
	private Vector<Integer> mOrderedInputDatasetIndex;
	private boolean mOrdered;
	private double mNearEnemyDistances[]; // Distancia al enemigo mas cercano
	private boolean[] mInstancesDeleting; // Instancias para borrar
	private DistanceFunction mDistanceFunction;

	/**
	 * Construye por defecto el algoritmo.
	 */
	public MSSRegAlgorithm() {
		super();
		// Defaults are one neighbour and alpha 0.05, which lies inside the [0, 100] range that
		// setAlpha accepts.
		mNumOfNearestNeighbour = 1;
		mAlpha = 0.05;
	}

	/**
	 * Construye el algoritmo con el conjunto de entrenamiento.
	 *
	 * @param train
	 * @throws NotEnoughInstancesException
	 */
	public MSSRegAlgorithm(final Instances train) throws NotEnoughInstancesException {
		super(train);
		this.reset(train);

		// The defaults are assigned after reset, so they replace whatever reset left.
		mNumOfNearestNeighbour = 1;
		mAlpha = 0.05;
	}

	/**
	 * Construye el algoritmo con el conjunto de entrenamiento y el
	 * dataset index.
	 *
	 * @param train
	 * @param inputDatasetIndex
	 * @throws NotEnoughInstancesException
	 */
	public MSSRegAlgorithm(final Instances train, final int[] inputDatasetIndex)
			throws NotEnoughInstancesException {
		super(train, inputDatasetIndex);

		mNumOfNearestNeighbour = 1;
		mAlpha = 0.05;
	}


	/**
	 * Devuelve el número de vecinos cercanos.
	 * @return
	 */
	public int getNumOfNearestNeighbour() {
		return mNumOfNearestNeighbour;
	}

	/**
	 * Devuelve el valor alpha.
	 * @return
	 */
	public double getAlpha() {
		return mAlpha;
	}

	/**
	 * Establece el número de vecinos cercanos.
	 * El número de vecinos cercanos debe ser mayor o igual a 1.
	 *
	 * @param nn Número entero mayor o igual a 1.
	 */
	public void setNumOfNearestNeighbour(final int nn) {
		if (nn < 1)
			throw new IllegalArgumentException("El número de vecinos cercanos debe ser mayor de 0.");
		mNumOfNearestNeighbour = nn;
	}

	/**
	 * Establece el valor alpha. El valor alpha debe estar en el intervalo
	 * [0, 100].
	 *
	 * @param alpha Valor alpha.
	 */
	public void setAlpha(final double alpha) {
		// Both bounds are inclusive: 0 and 100 are accepted.
		if (alpha < 0 || alpha > 100)
			throw new IllegalArgumentException("El valor de alfa debe estar en el intervalo [0, 100]");
		mAlpha = alpha;
	}

	/**
	 * Ejecuta un paso del algoritmo. Devuelve true si puede continuar con
	 * el algoritmo debido a que no alcanzado la condición de parada y
	 * falso en caso contrario.
	 *
	 * @return true en caso de que se pueda continuar en otro paso. False, en
	 *         caso contrario.
	 * @throws Exception
	 */
	@Override
	public boolean step() throws Exception {
		if (!mOrdered) {
			orderInstances();

			mCurrInstancePos = 0;
			mCurrentInstance = mOrderedInstances.firstInstance();
		}
		else {
			boolean add = false;

			for (int j = mCurrInstancePos; j < mOrderedInstances.numInstances(); j++)
				if (!mInstancesDeleting[j]) {
					// Uses the distance function taken from the neighbour search in
					// orderInstances, the same one that produced the enemy distances.
					if (mDistanceFunction.distance(mCurrentInstance, mOrderedInstances.instance(j))
							< mNearEnemyDistances[j]) {
						mInstancesDeleting[j] = true;
						add = true;
					}
				}

			if (add) { // Añade la instancia al conjunto solucion.
				mSolutionSet.add(mCurrentInstance);
				mOutputDatasetIndex.add(mOrderedInputDatasetIndex.get(mCurrInstancePos));
			}

			// Condicion de parada
			boolean stop = false;
			for (int i = 0; i < mInstancesDeleting.length && !stop; i++){
				if (!mInstancesDeleting[i])
					stop = true;

				if (i + 1 == mInstancesDeleting.length && !stop)
					return false;
			}

			// Final del bucle
			if (mOrderedInstances.numInstances() == mCurrInstancePos + 1)
				return false;

			mCurrInstancePos += 1;
			mCurrentInstance = mOrderedInstances.instance(mCurrInstancePos);
		}
		return true;
	}

	/**
	 * Ordena las instancias de entrada de acuerdo a la distancia al
	 * enemigo mas cercano.
	 *
	 * @throws Exception
	 */
	private void orderInstances() throws Exception {
		// This is a full n×n cache. For example, 10,000 instances need 10^8 doubles, about 800 MB.
		double[][] distances = new double[mTrainSet.numInstances()][mTrainSet.numInstances()];
		double[] indexOfInstances = SortByDistance.getIndexArray(mTrainSet.numInstances());

		// Calcula las distancias al enemigo mas cercano.
		for (int i = 0; i < mTrainSet.numInstances(); i++) {
			Instance currInstance = mTrainSet.instance(i);
			// Stays at MAX_VALUE when no other instance is an enemy. Any selected instance at a
			// finite distance then covers it.
			double disToNearEnemy = Double.MAX_VALUE;

			// Calcula el valor de theta
			Instances neighbours = mNearestNeighbourSearch.kNearestNeighbours(currInstance,
					mNumOfNearestNeighbour);
			// Theta comes from each instance's own k neighbours, so the enemy threshold is
			// recomputed per instance.
			double theta = getTheta(neighbours, mAlpha);

			for (int j = 0; j < mTrainSet.numInstances(); j++) {
				if (i != j) {
					double dis;
					// A value of 0 marks an uncomputed cell. Pairs that are truly at distance 0
					// are recomputed every time.
					if (distances[i][j] == 0) {
						dis = mNearestNeighbourSearch.getDistanceFunction().distance(currInstance,
								mTrainSet.instance(j));

						distances[i][j] = dis;
						// Filling both cells lets row j reuse the distances computed in row i.
						distances[j][i] = dis; // Es simétrica
					}
					else
						dis = distances[i][j];

					// Si es enemigo: diferencia de clase mayor que theta.
					if (Math.abs(mTrainSet.instance(j).classValue() - currInstance.classValue()) > theta)
						if (dis < disToNearEnemy)
							disToNearEnemy = dis;
				}
			}

			mNearEnemyDistances[i] = disToNearEnemy;
		}

		// Ordena
		NearestNeighbourSearch.quickSort(mNearEnemyDistances, indexOfInstances, 0,
				mTrainSet.numInstances() - 1);

		// quickSort sorted the distances ascending and reordered the index array with them. As a
		// result mNearEnemyDistances[j] now belongs to sorted instance j, which step relies on.
		mOrderedInstances = new Instances(mTrainSet, mTrainSet.numInstances());
		for (int i = 0; i < indexOfInstances.length; i++) {
			mOrderedInstances.add(mTrainSet.instance((int) indexOfInstances[i]));

			// Maps each sorted position back to its original dataset index.
			mOrderedInputDatasetIndex.add(mInputDatasetIndex.get((int) indexOfInstances[i]));
		}

		mDistanceFunction = mNearestNeighbourSearch.getDistanceFunction();

		mOrdered = true;
	}

	/**
	 * Resetea los parametros y la clase con los nuevos parametros.
	 *
	 * @param train
	 * @throws NotEnoughInstancesException
	 */
	@Override
	public void reset(final Instances train) throws NotEnoughInstancesException {
		super.reset(train);
	}

	/**
	 * Resetea los parametros y la clase con los nuevos parametros.
	 *
	 * @param train
	 * @param inputDatasetIndex
	 * @throws NotEnoughInstancesException
	 */
	@Override
	public void reset(final Instances train, final int[] inputDatasetIndex) throws NotEnoughInstancesException {
		super.reset(train, inputDatasetIndex);
		init();
	}

	/**
	 * Inicializa los parametros.
	 */
	private void init() {
		// The search is built over the current training set and must exist before orderInstances
		// queries it.
		mNearestNeighbourSearch = new LinearISNNSearch(mTrainSet);
		mOrdered = false;
		mNearEnemyDistances = new double[mTrainSet.numInstances()];
		mInstancesDeleting = new boolean[mTrainSet.numInstances()];
		// Recreated on every reset so that orderInstances appends to an empty vector.
		mOrderedInputDatasetIndex = new Vector<Integer>(mTrainSet.numInstances());
	}
}
