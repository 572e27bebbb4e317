/*
 * Serializable holder with the same fields as ModelSaved: type code, file path, file name and a
 * selection flag that starts false. StatusUtils.shareStatus reads its filePath to build the share
 * intent.
 */
package download.stuta.model;

import java.io.Serializable;

public class ModelStatus implements Serializable {

    public boolean selected;
    public int fileType;
    public String filePath;
    public String fileName;

    public ModelStatus(int fileType, String filePath, String fileName) {
        this.fileType = fileType;
        this.filePath = filePath;
        this.fileName = fileName;
        this.selected = false;
    }

    @Override
    public String toString() {
        return "ModelStatus{" +
                "fileType=" + fileType +
                ", filePath='" + filePath + '\'' +
                ", fileName='" + fileName + '\'' +
                '}';
    }
}
