package a4;

/**
 * Small replacement, written for this project, for the USB-MIDI driver library that no registry
 * here serves: receives the messages a z3.c_2 input port reads. The second argument is always the
 * USB-MIDI cable number. The port calls g (note on), y (control change), j (program change) and
 * t (a whole F0...F7 system exclusive frame); the other methods are the listener's remaining
 * members, which the app implements empty and the port does not call.
 */
public interface c_2 {
    void g(z3.c_2 input, int cable, int channel, int note, int velocity);

    void y(z3.c_2 input, int cable, int channel, int controller, int value);

    void j(z3.c_2 input, int cable, int channel, int program);

    void t(z3.c_2 input, int cable, byte[] frame);

    void a(z3.c_2 input, int cable, int value);

    void b(z3.c_2 input, int cable, int channel, int data1, int data2);

    void c(z3.c_2 input, int cable, byte[] data);

    void d(z3.c_2 input, int cable);

    void e(z3.c_2 input, int cable, int channel, int data1, int data2);

    void f(z3.c_2 input, int cable, int channel, int data1, int data2);

    void h(z3.c_2 input, int cable, int value);

    void i(z3.c_2 input, int cable, int value);

    void k(z3.c_2 input, int cable, int value);

    void l(z3.c_2 input, int cable);

    void m(z3.c_2 input, int cable);

    void n(z3.c_2 input, int cable, int channel, int value);

    void o(z3.c_2 input, int cable);

    void p(z3.c_2 input, int cable, int channel, int value);

    void q(z3.c_2 input, int cable, int channel, int data1, int data2);

    void r(z3.c_2 input, int cable, int channel, int data1, int data2);

    void s(z3.c_2 input, int cable);

    void u(z3.c_2 input, int cable, int channel, int data1, int data2, int data3);

    void v(z3.c_2 input, int cable);

    void w(z3.c_2 input, int cable, int channel, int data1, int data2, int data3);

    void x(z3.c_2 input, int cable, int channel, int data1, int data2);

    void z(z3.c_2 input, int cable);
}
