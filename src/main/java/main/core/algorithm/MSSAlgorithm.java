package main.core.algorithm;

import java.io.Serializable;
import java.util.Vector;

import main.core.algorithm.sort.SortByDistance;
import main.core.exception.NotEnoughInstancesException;

import weka.core.DistanceFunction;
import weka.core.EuclideanDistance;
import weka.core.Instances;
import weka.core.NormalizableDistance;

/**
 * Clase para ejecutar el algoritmo MSS.
 *
 */
public class MSSAlgorithm extends Algorithm implements Serializable {
	private static final long serialVersionUID = -3426445150671346173L;
	private Instances mOrderedInstances;
	private Vector<Integer> mOrderedInputDatasetIndex;
	private boolean mOrdered;
	/**
	 * Indexed by sorted position, aligned with mOrderedInstances.
	 */
	private double mNearEnemyDistances[]; // Distancia al enemigo mas cercano
	/**
	 * Set to true once a selected instance lies closer to that instance than its nearest enemy
	 * does.
	 */
	private boolean[] mInstancesDeleting; // Instancias para borrar
	private DistanceFunction mDistanceFunction;

	/**
	 * Construye por defecto el algoritmo.
	 */
	public MSSAlgorithm() {
		super();
	}

	/**
	 * Construye el algoritmo con el conjunto de entrenamiento.
	 *
	 * @param train
	 * @throws NotEnoughInstancesException
	 */
	public MSSAlgorithm(final Instances train) throws NotEnoughInstancesException {
		super(train);
		this.reset(train);
	}

	/**
	 * Construye el algoritmo con el conjunto de entrenamiento y el
	 * dataset index.
	 *
	 * @param train
	 * @param inputDatasetIndex
	 * @throws NotEnoughInstancesException
	 */
	public MSSAlgorithm(final Instances train, final int[] inputDatasetIndex)
			throws NotEnoughInstancesException {
		super(train, inputDatasetIndex);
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
		// The first call only sorts and points at the first sorted instance. Selection starts on
		// the second call.
		if (!mOrdered) {
			orderInstances();

			mCurrInstancePos = 0;
			mCurrentInstance = mOrderedInstances.firstInstance();
		}
		else {
			boolean add = false;
			// Only instances from the current position onward are tested. The current instance
			// covers itself when its enemy distance is above zero, since its own distance is 0.
			for (int j = mCurrInstancePos; j < mOrderedInstances.numInstances(); j++)
				if (!mInstancesDeleting[j]) {
					if (mDistanceFunction.distance(mCurrentInstance, mOrderedInstances.instance(j))
							< mNearEnemyDistances[j]) {
						mInstancesDeleting[j] = true;
						add = true;
					}
				}

			if (add) { // Añade la instancia al conjunto solucion.
				mSolutionSet.add(mCurrentInstance);
				// Positions refer to the sorted order, so the original dataset index is taken from
				// the reordered index vector.
				mOutputDatasetIndex.add(mOrderedInputDatasetIndex.get(mCurrInstancePos));
			}

			// Condicion de parada
			boolean stop = false;
			// The scan stops at the first uncovered flag. Reaching the last flag with every flag
			// covered ends the run.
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
		// Distancia euclidea sin normalizar.
		mDistanceFunction = new EuclideanDistance(mTrainSet);
		((NormalizableDistance) mDistanceFunction).setDontNormalize(true);

		// Euclidean distance without normalisation: attributes with larger ranges dominate both
		// the sort and the coverage test in step.
		SortByDistance sbd = new SortByDistance(mTrainSet, mInputDatasetIndex, mDistanceFunction);
		sbd.orderByNearestEnemy(true);

		// Obtencion de los objetos ordenados por distancia al enemigo
		// mas cercano.
		mOrderedInstances = sbd.getOrderedSet();
		// Read together with the ordered set so the index positions match.
		mOrderedInputDatasetIndex = sbd.getOutputDatasetIndex();
		mNearEnemyDistances = sbd.getDistancesToNearEnemy();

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
		mOrdered = false;
		// Sized to the current training set. Setting mOrdered to false makes the next step sort
		// again.
		mNearEnemyDistances = new double[mTrainSet.numInstances()];
		mInstancesDeleting = new boolean[mTrainSet.numInstances()];
	}
}
