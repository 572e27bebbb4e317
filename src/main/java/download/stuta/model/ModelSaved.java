/*
 * Serializable holder for one media file: a type code, its absolute path, its name and a selection
 * flag that starts false. StatusUtils.loadStatuses fills lists of these, using type 1 for images
 * and 2 for videos.
 */
package download.stuta.model;

import java.io.Serializable;

public class ModelSaved implements Serializable {

    public boolean selected;
    public int fileType;
    public String filePath;
    public String fileName;

    public ModelSaved(int fileType, String filePath, String fileName) {
        this.fileType = fileType;
        this.filePath = filePath;
        this.fileName = fileName;
        this.selected = false;
    }

    @Override
    public String toString() {
        return "ModelSaved{" +
                "fileType=" + fileType +
                ", filePath='" + filePath + '\'' +
                ", fileName='" + fileName + '\'' +
                '}';
    }
}
