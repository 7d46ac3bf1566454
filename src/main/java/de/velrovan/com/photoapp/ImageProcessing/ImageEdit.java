package de.velrovan.com.photoapp.ImageProcessing;

import de.velrovan.com.photoapp.Graphical.DrawingManager;

import java.util.ArrayList;
import java.util.concurrent.CountDownLatch;

import org.opencv.core.Core;
import org.opencv.core.CvType;
import org.opencv.core.Mat;
import org.opencv.core.Point;
import org.opencv.imgcodecs.Imgcodecs;

/**
 * Manage crop Operations
 *
 */
public class ImageEdit {

    private Mat procOne, procTwo, procThree, procFour; // matrices that will be used to split the original one
    private Mat mMat;


    private DrawingManager mDrawingManager;

    public ImageEdit(DrawingManager mDrawingManager){
        this.mDrawingManager = mDrawingManager;

    }

    /**
     * apply Keystone and binarization on the input file
     * @param mPath path of the file to process
     * @param rotation int representing the rotation applied to the picture
     */
    public void cropImage(String mPath, int rotation) throws InterruptedException {

        // The steps run in a fixed order. The image is rotated before keystoning, and the split
        // sizes are taken after keystoning, so the quarters cover the warped image rather than the
        // original one.
        mMat = Imgcodecs.imread(mPath);
        rotateMat(rotation);
        OpenCVProcessing.keystoneImage(mMat,convertPoints());

        // These are integer halves, so an odd size puts the extra row or column in the lower or
        // right quarters. For example, 1654 columns by 2339 rows gives splitCols 827 and splitRows
        // 1169, leaving 1170 rows for the lower quarters.
        int splitRows = mMat.rows()/2;
        int splitCols = mMat.cols()/2;

        splitMatIntoSubmats(splitRows, splitCols);
        // A fresh single-channel 8-bit Mat receives the merged result. The binarized quarters are
        // 8-bit grayscale, so their type matches and copyTo writes into the submat views instead
        // of reallocating them.
        mMat = new Mat(mMat.rows(),mMat.cols(),CvType.CV_8UC1);
        binarizeMatrices();
        assignSubmatsToMat(splitRows, splitCols);
        writeMatToDevice(mPath);

    }

    /**
     * rotate mat according to the given rotation
     * @param rotation int representing the rotation applied
     */
    private void rotateMat(int rotation){

        // Each rotation transposes first and then flips. Flip code 1 (around the y-axis) turns the
        // image 90 degrees clockwise, code 0 (around the x-axis) turns it counterclockwise, and -1
        // flips both axes for 180. Any other value, including 0, leaves the Mat unchanged.
        switch (rotation){
            case 90 :
            case -270:
                Core.flip(mMat.t(), mMat, 1);
                break;
            case 270 :
            case -90:
                Core.flip(mMat.t(), mMat, 0);
                break;
            case 180:
            case -180:
                Core.flip(mMat, mMat, -1);
                break;
        }
    }

    /**
     * conver android points to OpenCv Points
     * @return Oepn Cv array containing the points
     */
    private Point[] convertPoints(){
        // At least four points are needed, and only the first four are read. Their order must be
        // upper left, upper right, lower right, lower left, to match the target corners in
        // keystoneImage.
        ArrayList<android.graphics.Point> pointsOfTheSquare = mDrawingManager.cropRectangle.getModifiedPoints();
        Point[] pointArray = new Point[4];

        for (int i=0; i<4; i++)
            pointArray[i] = new Point(pointsOfTheSquare.get(i).x,pointsOfTheSquare.get(i).y);
        return pointArray;
    }

    /**
     *  Split mat into 4
     * @param splitRows int representing the number of rows of the upper submats
     * @param splitCols int representing the number of cols of the left submats
     */
    private void splitMatIntoSubmats(int splitRows, int splitCols){
        // procOne is the upper left quarter, procTwo the upper right, procThree the lower left and
        // procFour the lower right. Each is a copy, so the threads never write into mMat directly.
        procOne = new Mat(splitRows, splitCols, CvType.CV_8UC4);
        procTwo = new Mat(splitRows, mMat.cols()-splitCols, CvType.CV_8UC4);
        procThree = new Mat(mMat.rows()-splitRows, splitCols, CvType.CV_8UC4);
        procFour = new Mat(mMat.rows()-splitRows,mMat.cols()-splitCols,CvType.CV_8UC4);

        mMat.submat(0,splitRows,0,splitCols).copyTo(procOne);
        mMat.submat(0,splitRows,splitCols,mMat.cols()).copyTo(procTwo);
        mMat.submat(splitRows,mMat.rows(),0,splitCols).copyTo(procThree);
        mMat.submat(splitRows,mMat.rows(),splitCols,mMat.cols()).copyTo(procFour);
    }

    /**
     *  binarize the 4 submats, each on its own thread
     */
    private void binarizeMatrices(){

        // The latch counts one per quarter. await returns only after all four threads have called
        // countDown, so the merge sees finished results.
        final CountDownLatch cdl = new CountDownLatch(4);
        Thread m1 = new Thread(new Runnable() {
            @Override
            public void run() {
                OpenCVProcessing.binarize(procOne);
                cdl.countDown();

            }
        });
        Thread m2 = new Thread(new Runnable() {
            @Override
            public void run() {
                OpenCVProcessing.binarize(procTwo);
                cdl.countDown();
            }
        });
        Thread m3 = new Thread(new Runnable() {
            @Override
            public void run() {
                OpenCVProcessing.binarize(procThree);
                cdl.countDown();
            }
        });
        Thread m4 = new Thread(new Runnable() {
            @Override
            public void run() {
                OpenCVProcessing.binarize(procFour);
                cdl.countDown();
            }
        });

        m1.start();
        m2.start();
        m3.start();
        m4.start();

        try {
            cdl.await();
        }catch (Exception e){

        }
    }

    /**
     *  merge back the 4 submats into the Original
     * @param splitRows int representing the number of rows of the upper submats
     * @param splitCols int representing the number of cols of the left submats
     */
    private void assignSubmatsToMat(int splitRows, int splitCols){
        procOne.copyTo(mMat.submat(0,splitRows,0,splitCols));
        procTwo.copyTo(mMat.submat(0,splitRows,splitCols,mMat.cols()));
        procThree.copyTo(mMat.submat(splitRows,mMat.rows(),0,splitCols));
        procFour.copyTo(mMat.submat(splitRows,mMat.rows(),splitCols,mMat.cols()));
    }

    /**
     * write Mat to Device's Storage
     * @param mPath string representing the Path
     */
    private void writeMatToDevice(String mPath){
        String photoFile = "binarized.png";
        // The output goes in the same folder as the input under a fixed name, replacing any
        // earlier result: dir/a.jpg becomes dir/binarized.png. A path with no slash makes
        // lastIndexOf return -1, and substring then throws.
        int index = mPath.lastIndexOf("/");
        String path = mPath.substring(0,index);
        String fileName = path + "/"+photoFile;
        Imgcodecs.imwrite(fileName,mMat);
    }

}
