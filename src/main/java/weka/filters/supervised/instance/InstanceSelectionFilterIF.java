package weka.filters.supervised.instance;

import weka.core.Instances;

/**
 * Filtro de selección de instancias: ejecuta la selección sobre un conjunto y da a conocer el
 * conjunto solución y los tiempos empleados.
 */
public interface InstanceSelectionFilterIF {

    /**
     * Ejecuta la selección de instancias sobre el conjunto.
     *
     * @param insts Conjunto de datos.
     */
    void filter(Instances insts) throws Exception;

    /**
     * @return Conjunto solución de la última ejecución.
     */
    Instances getSolutionSet();

    /**
     * @return Tiempo de CPU (user) consumido, en milisegundos.
     */
    long getFilterCPUTime();

    /**
     * @return Tiempo de usuario consumido, en milisegundos.
     */
    long getFilterUserTime();
}
