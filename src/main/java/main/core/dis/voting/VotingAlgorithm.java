package main.core.dis.voting;

import java.io.Serializable;
import java.util.Vector;

import weka.core.Instances;

/**
 * Clase que implementa el algoritmo votes, de forma que se podría elegir un umbral y obtener
 * un conjunto de datos resultantes de la votación.
 * El uso del campo protected es necesario para poder trabajar con ellos en las clases 
 * que se deriven de esta. Tiene un vector para asociar cada instancia con el número de
 * votos en el mismo orden que el conjunto de datos.
 */
public abstract class VotingAlgorithm implements Serializable {

	/**
     * ID de la versión de esta clase (SERIALIZACION).
	 */
	private static final long serialVersionUID = 2127282828929579065L;
	
	/**
	 * Conjunto de datos de entrenamiento.
	 */
	protected Instances mTrainSet = null;
	/**
	 * Vector que almacena el número de votos de cada instancia contra ella misma.
	 */
	public int[] mNumOfVotes = null;
    /**
     * Vector que guarda el índice de las instancias que han sido ganadoras del votaje con respecto
     * al conjunto de entrenamiento.
     */
    protected Vector<Integer> mOutputDatasetIndex = null;
	
    /**
     * Constructor vacío.
     */
    public VotingAlgorithm() {
    
    }
    
    /**
     * Constructor de la clase.
     * @param trainSet Conjunto de datos de entrenamiento original.
     * @param numOfVotes Vector que almacena el número de votos.
     */
    public VotingAlgorithm(final Instances trainSet,
    		               final int[] numOfVotes) {

        this();
        this.reset(trainSet, numOfVotes);
    }

    /**
     * Devuelve el conjunto de datos de entranamiento.
     * @return El conjunto de datos de entrenamiento de la clase.
     */
    public Instances getTrainSet() {

        return mTrainSet;
    }

    /**
     * Función abstracta destinada a la asignación de los parámetros con los que se
     * desea que se ejecute. Es necesario definir su implementación en todas las clases 
     * hijo que hereden de esta clase.
     * @param args Vector de Strings que necesita cada algoritmo.
     */
	public abstract void setParameters(String[] args) throws IllegalArgumentException;
	
	/**
     * Reinicia los datos en el caso de que se desee volver a realizar el votaje con 
     * los mismos datos pero con distintos parámetros.
     * @param trainSet Conjunto de entrenamiento de datos.
     * @param numOfVotes Vector que almacena el número de votos.
     */
    public void reset(final Instances trainSet,
    		          final int[] numOfVotes) {

    	mTrainSet = trainSet;
        // The votes array is stored by reference, so mNumOfVotes[i] must refer to
        // mTrainSet.instance(i).
        mNumOfVotes = numOfVotes;
        // A fresh index vector is the only clearing of earlier selections; the no-argument
        // constructor leaves it null until reset is called.
        mOutputDatasetIndex = new Vector<Integer>(numOfVotes.length);
    }
	
    /**
     * Función que dado un criterio, cada algoritmo devolverá distintos conjuntos 
     * de salida, es necesario definir su implementación en las clases hijas y 
     * lanzar una excepción en el caso de que ocurra alguna.
     * @return Un conjunto seleccionado tras la votación.
     */
    public abstract Instances getSelectedInstances() throws Exception;
    
    /**
     * Devuelve el vector con los indices de las instancias que fueron seleccionadas en la
     * función getSelectedInstances().
     * @return mOutputDatasetIndex.
     */
    public Vector<Integer> getIndexSelectedInstances() {
   	
    	return mOutputDatasetIndex;
    }
}
