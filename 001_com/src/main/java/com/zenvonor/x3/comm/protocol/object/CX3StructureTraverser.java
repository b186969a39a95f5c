/*
 * Base class for walks over a shared list of structures. The list is given at construction or
 * replaced through the setter, and each subclass implements traverse, which may throw.
 */
package com.zenvonor.x3.comm.protocol.object;

public abstract class CX3StructureTraverser {

    /**
     * @return the plistOfstructure
     */
    public CListOfStructure getlistOfstructure() {
        return this.plistOfstructure;
    }

    /**
     * @param plistOfstructure
     *            the plistOfstructure to set
     */
    public void setlistOfstructure(final CListOfStructure plistOfstructure) {
        this.plistOfstructure = plistOfstructure;
    }

    private CListOfStructure plistOfstructure;

    public CX3StructureTraverser(CListOfStructure alistOfstructure) {
        super();
        this.plistOfstructure = alistOfstructure;
    }

    public abstract void traverse() throws Exception;
}
