/*
 * Merges a newly received structure tree into an older one. Starting from the node chosen by the
 * base class, traverse walks the new tree depth-first. For each node it looks up the old
 * counterpart by id, first with getStructure and then with getX3IdStructure. A node with no
 * counterpart is attached under its father's old counterpart; a matching node gets its leaf values
 * copied, and missing leaves are added. getlistOfstructure() here is the old list.
 */
package com.zenvonor.x3.comm.protocol.object;

public class CX3StructureTraverserUpdater extends CX3StrutureTraverserObject {

	public CX3StructureTraverserUpdater(CListOfStructure aOldlistOfstructure, CListOfStructure alistOfstructure) {
		super(aOldlistOfstructure, alistOfstructure);
	}

	/**
	 * If the father is neither a structure nor a table, the id is null. If no old father is found,
	 * the new node is dropped.
	 */
	private void addMissingSon(final IX3Element aFather, final CX3ElementNodeStructure aNewStruct) {
		String aIdF = null;
		if (aFather instanceof CX3Structure) {
			aIdF = Integer.toString(((CX3Structure) aFather).getX3Id());
		} else if (aFather instanceof CX3StructureTab) {
			aIdF = ((CX3StructureTab) aFather).getId();
		}
		CX3ElementNodeStructure wStructure = (CX3ElementNodeStructure) getlistOfstructure().getStructure(aIdF);
		if (wStructure == null) {
			wStructure = (CX3ElementNodeStructure) getlistOfstructure().getX3IdStructure(aIdF);
		}
		if (wStructure != null) {

			wStructure.addX3Element(aNewStruct);

		}

	}

	@Override
	public void traverse(CX3ElementNodeStructure aCurrentNewValue) {
		String aId = null;
		if (aCurrentNewValue instanceof CX3StructureTab) {
			aId = ((CX3StructureTab) aCurrentNewValue).getId();
		} else {
			aId = Integer.toString(aCurrentNewValue.getX3Id());
		}
		if (aId != null) {
			IX3Element wStructold = getlistOfstructure().getStructure(aId);
			if (wStructold == null) {
				wStructold = getlistOfstructure().getX3IdStructure(aId);
			}
			if (wStructold == null) {
				if (aCurrentNewValue.getFather() != null) {
					addMissingSon(aCurrentNewValue.getFather(), aCurrentNewValue);
				}
			} else if (wStructold instanceof CX3ElementNodeStructure && wStructold.getX3Id() == aCurrentNewValue.getX3Id()) {
				for (final IX3Element item : aCurrentNewValue.getListElement()) {
					if (item instanceof CX3StructElem) {
						IX3Element wOldElem = ((CX3ElementNodeStructure) wStructold).getElementFromName(item);
						// A null lookup means the new leaf is added as-is; the instanceof test
						// below is then false, so no value is copied.
						if (wOldElem == null) {
							((CX3ElementNodeStructure) wStructold).addX3Element(item);
						}
						if (wOldElem instanceof CX3StructElem) {
							if (wOldElem.getFather() instanceof CX3StructureTab) {
								// Inside a table only the matching row is updated: a new node with
								// index 2 changes only the old leaf whose index is 2.
								if (wOldElem.getIndex() == aCurrentNewValue.getIndex()) {
									((CX3StructElem) wOldElem).setValue(((CX3StructElem) item).getValue());
								}
							} else {
								((CX3StructElem) wOldElem).setValue(((CX3StructElem) item).getValue());

							}
						}
					}
				}
			}
			// Child nodes are recursed into whether this node was merged, added or skipped.
			for (IX3Element wElem : aCurrentNewValue.getListElement()) {
				if (wElem instanceof CX3ElementNodeStructure) {
					traverse((CX3ElementNodeStructure) wElem);
				}
			}

		}
	}

}
