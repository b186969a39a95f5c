/*
 * Base for traversers that compare an old structure list, held by the parent class, with a new one
 * held here. traverse() hands the first element of the new list to the subclass's recursive
 * traverse. Nothing happens if the new list is null or empty, or if its first element is not a
 * CX3ElementNodeStructure.
 */
package com.zenvonor.x3.comm.protocol.object;

public abstract class CX3StrutureTraverserObject extends CX3StructureTraverser {
	private CListOfStructure pNewListOfStructure;

	public CListOfStructure getNewListOfStructure() {
		return pNewListOfStructure;
	}

	public void setNewListOfStructure(CListOfStructure pListOfStructure) {
		this.pNewListOfStructure = pListOfStructure;
	}

	/**
	 * Returns a new CListOfStructure built from the given list through its one-argument
	 * constructor.
	 */
	protected CListOfStructure newListOfStructure(final CListOfStructure alistOfstructure) {
		return new CListOfStructure(alistOfstructure);
	}

	/**
	 * The old list goes to the parent class and is read back through getlistOfstructure(); the new
	 * list stays here.
	 */
	public CX3StrutureTraverserObject(final CListOfStructure aOldlistOfstructure, final CListOfStructure alistOfstructure) {
		super(aOldlistOfstructure);
		pNewListOfStructure = alistOfstructure;

	}

	@Override
	public void traverse() {

		if (pNewListOfStructure != null) {
			if (pNewListOfStructure.getListStructure().size() != 0) {
				IX3Element item = pNewListOfStructure.getListStructure().get(0);
				if (item instanceof CX3ElementNodeStructure) {
					traverse((CX3ElementNodeStructure) item);
				}
			}
		}
	}

	public abstract void traverse(final CX3ElementNodeStructure aCurrentNewValue);
}
