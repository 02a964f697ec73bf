/*
 * Contract for building face templates: Init with a config, then CreateFaceTemplate for one
 * encoded face or a list of them; AutoCloseable lets try-with-resources release it.
 */
package ai.tech5.sdk.abis.face.t5face;

import java.util.ArrayList;

public interface IFaceSDKTemplateExtractor extends AutoCloseable {
    void Init(TemplateExtractorConfig cfg) throws IllegalArgumentException,IllegalStateException;

    ArrayList<CreateFaceTemplateResult> CreateFaceTemplate(byte[] encodedRawFace) throws IllegalArgumentException,IllegalStateException;
    ArrayList<ArrayList<CreateFaceTemplateResult>> CreateFaceTemplate(ArrayList<byte[]> encodedRawFaces) throws IllegalArgumentException,IllegalStateException;

}
