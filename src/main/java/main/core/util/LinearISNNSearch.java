package main.core.util;

import weka.core.Instances;
import weka.core.neighboursearch.LinearNNSearch;

/**
 * Búsqueda lineal de vecinos cercanos que, desde el principio, no devuelve como vecinas las
 * instancias idénticas a la buscada: los conjuntos en los que se busca guardan copias de ella,
 * y una instancia no puede ser su propia vecina.
 */
public class LinearISNNSearch extends LinearNNSearch {

    private static final long serialVersionUID = 2941734850213587621L;

    /**
     * Constructor; necesita setInstances antes de usarse.
     */
    public LinearISNNSearch() {
        super();
        // Identical rows are skipped from the start, so a query that is a copy of a stored row
        // never gets itself back.
        setSkipIdentical(true);
    }

    /**
     * Constructor
     * @param insts Conjunto en el que se buscan los vecinos
     */
    public LinearISNNSearch(Instances insts) {
        super(insts);
        // Set again here because this constructor does not go through the empty one.
        setSkipIdentical(true);
    }
}
