/*
 * Collects the default address of the file service and the relative paths of its endpoints as
 * string constants. The base URL is built by concatenation: host and port form the server URI, and
 * a context path is appended to it. The remaining constants are relative paths, such as the file
 * API prefix and per-operation paths. Several contain {name} placeholders, some inside query
 * strings.
 */
package com.el.coordinator.file.api;

public class FsmApiConstant {
    /////////////////////////////////////////////el-fsm-service/////////////////////////////////////////////////////
    public static final String DEFAULT_SERVICE_NAME = "el-fsm-service";
    public static final String DEFAULT_FSM_SERVER_IP = "127.0.0.1";
    public static final String DEFAULT_FSM_SERVER_PORT = "7877";
    public static final String DEFAULT_FSM_SERVER_URI = "http://" + DEFAULT_FSM_SERVER_IP + ":" + DEFAULT_FSM_SERVER_PORT;
    /**
     * Yields /coordinator/el-fsm-service.
     */
    public static final String DEFAULT_FSM_CONTEXT_PATH = "/coordinator" + "/" + DEFAULT_SERVICE_NAME;
    public static final String DEFAULT_FSM_CONTEXT_URL = DEFAULT_FSM_SERVER_URI + DEFAULT_FSM_CONTEXT_PATH;
    public static final String DEFAULT_FSM_SERVICE_API = "/api/fsm";

    public static final String DEFAULT_FSM_TEST_SERVICE_API = "/api/fsm/test";

    //////////////////////////////////////////////////////URI/////////////////////////////////////////////////////
    public static final String API_POST_UPLOAD_APPLY = "/applyFileUploadInfo";
    public static final String API_POST_UPLOAD = "/upload";
    /**
     * {fileCode} is a URI-template placeholder, and the download, preview, exists, delete and
     * file-info paths all use the same variable name.
     */
    public static final String API_GET_DOWNLOAD = "/download/{fileCode}";
    public static final String API_GET_PREVIEW = "/preview/{fileCode}";
    public static final String API_POST_SEARCH = "/search";
    public static final String API_GET_File_CODE = "/getFileUploadInfoByFileCode/{fileCode}";
    public static final String API_GET_FILE_EXISTS = "/exists/{fileCode}";
    public static final String API_POST_FILE_EXISTS = "/exists";
    public static final String API_PACKAGE_DOWNLOAD = "/package/download";
    public static final String API_PACKAGE_APPLY = "/package/apply";
    public static final String API_PACKAGE_FINISHED = "/package/result";
    public static final String API_PACKAGE_APPLY_DOWNLOAD = "/package/apply/download";
    public static final String API_PUT_DELETE_FILE = "/deleteFile/{fileCode}";
    public static final String API_POST_DELETEBATCH = "/deleteBatch";
    public static final String API_PUT_UPDATE = "/update";
    public static final String API_PUT_ADDFILEBINDBUSINESS = "/addFileBindBusiness";
    public static final String API_CHUNK_APPLY = "/apply/chunk";
    public static final String API_CHUNK_UPLOAD = "/upload/chunk";

    //excel 导入导出相关服务
    public static final String API_TMPL_DOWNLOAD="/api/tmpl/{code}/download";
    public static final String API_TMPL_INFO="/api/tmpl/byCode/{code}";
    public static final String API_TMPL_IMPORT_RECORD_SAVE="/api/tmpl/{code}/record";
    /**
     * Mixes a path variable with a query template, so both importId and numTotal must be supplied
     * when expanding it.
     */
    public static final String API_TMPL_IMPORT_TOTAL="/api/tmpl/{importId}/numTotal?numTotal={numTotal}";
    public static final String API_TMPL_IMPORT_RESULT="/api/tmpl/record/{importId}/result";
    public static final String API_TMPL_IMPORT_RATE="/api/tmpl/record/{importId}/importRate";
    public static final String API_TMPL_RECORD_FILE_CODE="/api/tmpl/record/{importId}/fileCode";
    public static final String API_TMPL_IMPORT_UNFINISHED_ID="/api/tmpl/import/unfinished";
    /**
     * Needs three values when expanded: importId in the path, plus fileCode and order in the
     * query.
     */
    public static final String API_TMPL_EXPORT_FILE="/api/tmpl/export/{importId}/file?fileCode={fileCode}&order={order}";
}
